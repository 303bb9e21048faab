/*
 * Drives the info tab, whose ViewPager holds one events page per stored brand, and
 * EventDetailsActivity, against the stub server's events. A page lists events newest first, in
 * pages of five, with a trailing load-more row while more may exist. Scrolling to that row asks
 * for the next page, and a failed request shows a retry dialog. The helpers reach a page through
 * its FragmentPagerAdapter and give -1 or empty text while a view does not exist yet, so waitUntil
 * can poll them without failing. The last tests check that binding a row releases its Realm
 * instances and that replies arriving after their page is gone are dropped.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.ogaclejapan.smarttablayout.SmartTabLayout;


import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import ru.dalvanix.sdproject.Classes.Model.EventModel;
import ru.dalvanix.sdproject.View_Controllers.Events.Activities.EventDetailsActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

/** The info tab with its events pages, and event details. */
public class EventsTest extends AppTest {

    /**
     * Brands are stored before the activity starts, because the pager gets one page per brand,
     * three here.
     */
    private static TabBarActivity openInfoTab() {
        loadBrands();
        TabBarActivity a = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        a.findViewById(R.id.tab_2).performClick();
        // tab_2 opens the info tab; the pager can only be found once that tab's view is laid out.
        waitUntil(() -> a.findViewById(R.id.viewPager) != null);
        return a;
    }

    /** The page's view (null until the pager has made it). */
    private static View page(TabBarActivity a, int position) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static RecyclerView list(TabBarActivity a, int position) {
        View page = page(a, position);
        return page == null ? null : page.findViewById(R.id.recyclerView);
    }

    private static int rows(TabBarActivity a, int position) {
        RecyclerView list = list(a, position);
        // -1 means there is no list or adapter yet, which keeps it apart from 0, an empty page.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // Empty text while the row is not laid out, so callers can poll on it.
        return h == null ? "" : ((TextView) h.itemView.findViewById(R.id.titleLabel)).getText().toString();
    }

    private static void tap(RecyclerView list, View child) {
        long t = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the row's centre; the list handles them as a tap on that
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void infoTabShowsEachBrandsEventsAndOpensOne() {
        TabBarActivity a = openInfoTab();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // five newest events of the first brand and the load-more row
        waitUntil(() -> rows(a, 0) == 6 && !title(list(a, 0), 0).isEmpty());
        RecyclerView list = list(a, 0);
        assertEquals("Летняя веранда", title(list, 0));

        tap(list, list.findViewHolderForAdapterPosition(0).itemView);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The row passes the whole event as a JSON string extra. eventId 108 identifies this
        // newest event of the first brand.
        assertEquals("108", JsonParser.parseString(details.getStringExtra("event"))
                .getAsJsonObject().get("eventId").getAsString());

        // Event details from the event JSON
        EventDetailsActivity d = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
        RecyclerView detailsList = d.findViewById(R.id.recyclerView);
        waitUntil(() -> !title(detailsList, 0).isEmpty());
        assertEquals("Летняя веранда", title(detailsList, 0));
    }

    @Test
    public void eventDetailsAreFetchedByIdOrAlert() {
        loadBrands();
        // Given only an eventId, the details screen fetches the event from the server before it
        // fills the header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("eventId", "202");
        EventDetailsActivity d = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        RecyclerView list = d.findViewById(R.id.recyclerView);
        waitUntil(() -> !title(list, 0).isEmpty());
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Новый ролл", title(list, 0));
        assertEquals("8 апреля 2024", ((TextView) header.findViewById(R.id.dateLabel)).getText().toString());
        assertEquals("Суши-бар «Образец»", ((TextView) header.findViewById(R.id.brandLabel)).getText().toString());

        // 999 has no event, so the fetch fails and the screen shows its load-error alert.
        intent.putExtra("eventId", "999");
        Robolectric.buildActivity(EventDetailsActivity.class, intent).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Ошибка загрузки деталей события", message(ShadowDialog.getLatestDialog()));
    }

    /** Pages of 5: a shorter page ends paging, load-more continues from the last date, retry after a failure. */
    @Test
    public void eventsPagingRule() throws Exception {
        TabBarActivity a = openInfoTab();
        waitUntil(() -> rows(a, 0) == 6 && rows(a, 1) == 3);   // second brand: 3 events, no load-more row
        RecyclerView list = list(a, 0);

        // With the server down, scrolling to the load-more row at position 5 makes its request
        // fail. The finally block brings the server back even if the wait fails, so the retry
        // below can succeed.
        server.setDown(true);
        try {
            list.scrollToPosition(5);
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.setDown(false);
        }
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(retry).startsWith("Ошибка загрузки данных."));
        // The failed load-more leaves five events plus the load-more row.
        assertEquals(6, rows(a, 0));

        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(a, 0) == 8);   // the three older events, and no load-more row after them
        // The older events follow the five newest ones, so older[i] sits at position 5 + i.
        String[] older = {"Новые соусы", "Пицца дня со скидкой", "Открытие пиццерии на Образцовой"};
        for (int i = 0; i < older.length; i++) {
            int position = 5 + i;
            // Scrolling first lays out and binds the row, so its title can be read.
            list.scrollToPosition(position);
            waitUntil(() -> !title(list, position).isEmpty());
            assertEquals(older[i], title(list, position));
        }

        // a brand without events shows the empty view
        ((SmartTabLayout) a.findViewById(R.id.tabs)).getTabAt(2).performClick();
        // An empty page has 0 rows and a visible empty view, while the list itself is hidden.
        waitUntil(() -> rows(a, 2) == 0 && page(a, 2).findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(a, 2).getVisibility());
    }

    @Test
    public void eventReadFromJsonTakesTheServersDate() throws Exception {
        EventModel event = new EventModel();
        event.initWithJson(new JSONObject("{eventId:'102',brandId:'1',date:'05.03.2024 10:30',"
                + "title:'Пицца дня со скидкой',info:'<p>Скидка</p>',img:'102.jpg'}"));
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30).getTime(), event.date);
        assertEquals("Пицца дня со скидкой", event.title);
    }

    /** Binding an event row reads its brand's title and gives back the database reference it took. */
    @Test
    public void eventRowBindingReleasesTheDatabase() {
        TabBarActivity a = openInfoTab();
        waitUntil(() -> rows(a, 0) == 6);
        RecyclerView list = list(a, 0);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // Counts this thread's open Realm instances before and after the bind. Equal counts show
        // that the bind closed every instance it opened.
        int before = Realm.getLocalInstanceCount(null);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(before, Realm.getLocalInstanceCount(null));
        assertEquals("Пиццерия «Пример»", ((TextView) row.itemView.findViewById(R.id.brandLabel)).getText().toString());
    }

    /** Replies that come after their page is gone (its view destroyed, or swiped away) are dropped. */
    @Test
    public void lateRepliesAfterThePageIsGone() {
        loadBrands();
        ActivityController<TabBarActivity> c = Robolectric.buildActivity(TabBarActivity.class).setup();
        TabBarActivity a = c.get();
        a.findViewById(R.id.tab_2).performClick();
        waitUntil(() -> rows(a, 0) == 6 && rows(a, 1) == 3);

        // a load-more still pending when a resume starts a refresh and the page is swiped away
        RecyclerView list = list(a, 0);
        // Everything in this block runs while this thread holds the server object's monitor. Any
        // server work that synchronizes on the same object waits until the scroll, the pause and
        // resume, and the switch to page 2 are all done.
        synchronized (server) {
            list.scrollToPosition(5);
            waitUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
            // Runs the main-thread work queued by the scroll before the pause and resume start a
            // refresh.
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().resume();
            ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        }
        // Page 2 is read after the switch to it. Its empty view turning visible shows that its own
        // reply was applied after the held replies.
        View page = page(a, 2);   // the brand without events, asked for after the load-more
        waitUntil(() -> page.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        // first-page refreshes failing after the activity has gone
        server.setDown(true);
        try {
            // Each resume starts another first-page refresh, and these fail while the server is
            // down. The activity is destroyed before they are answered.
            c.pause().resume().pause().resume().pause().stop().destroy();
            // The held page reference still ends with its loading view hidden once the failed
            // refreshes have come back.
            waitUntil(() -> page.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        } finally {
            server.setDown(false);
        }
    }
}
