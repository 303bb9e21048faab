/*
 * Robolectric tests of the brand list and of a brand's details screen inside TabBarActivity,
 * including the pull-to-zoom header and HeaderFooterAdapter's header rows. The tall screen set by
 * Config lets every row be laid out, so the row helpers can reach any position through
 * findViewHolderForAdapterPosition. Taps are either performClick or real touch events, and each is
 * followed by running the main looper. Started activities are checked by taking the next started
 * intent and, where needed, building that activity from it.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

import ru.dalvanix.sdproject.Classes.HeaderFooterAdapter;
import ru.dalvanix.sdproject.Classes.PullToZoomRecyclerViewEx;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.View_Controllers.Fragments.BrandDetailsFragment;
import ru.dalvanix.sdproject.View_Controllers.Fragments.CafeMapFragment;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.AboutBrandActivity;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.GalleryActivity;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.QualityControlActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

/** The brand list and a brand's details. A tall screen lays out every row. */
@Config(qualifiers = "w320dp-h1200dp")
public class BrandsTest extends AppTest {

    @Test
    public void brandListInOrderIdTapOpensDetails() {
        loadBrands();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Setting brand "3" to orderId 0 moves it to the top, which leaves brand "2" at row 2.
        realm.where(BrandEntity.class).equalTo("idString", "3").findFirst().setOrderId(0);
        realm.commitTransaction();

        // visible() gives the views real sizes, which the touch tap and row lookups need.
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        RecyclerView list = tabs.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Only the brand now at the top has its badge hidden.
        int[] badges = {View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < 3; i++)
            assertEquals(badges[i], row(list, i).findViewById(R.id.badgeImageView).getVisibility());

        tapRow(list, 2);
        Fragment details = content(tabs);
        assertTrue(details instanceof BrandDetailsFragment);
        assertEquals("2", details.getArguments().getString("brandId"));
        assertEquals("Суши-бар «Образец»", tabs.toolbarTitle.getText().toString());
    }

    @Test
    public void brandDetailsRowsOpenTheirScreens() {
        loadBrands();
        // The emulated SIM is set to ready before the screen opens; the dial intent checked below
        // is expected in this state.
        simReady(true);
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        tabs.showBrandDetails("1");
        idle();
        assertEquals("Пиццерия «Пример»", tabs.toolbarTitle.getText().toString());
        tabs.findViewById(R.id.deliveryButton).performClick();
        idle();
        // The delivery button replaces the content with the "categories" fragment; back returns to
        // the details.
        assertEquals("categories", content(tabs).getTag());
        tabs.onBackPressed();
        idle();

        RecyclerView list = detailsList(tabs);
        // Rows: 0 header, 1 phone, 2 about, 3 quality control, 4 gallery, 5 and 6 cafes.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("+7 (000) 000-000", text(row(list, 1), R.id.titleLabel));
        row(list, 1).performClick();
        Intent dial = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only the plus sign and the digits of the displayed number.
        assertEquals("tel:+7000000000", dial.getDataString());

        assertEquals("О заведении", text(row(list, 2), R.id.titleLabel));
        row(list, 2).performClick();
        // The activity is rebuilt from the intent the row started, so it sees the same extras.
        AboutBrandActivity about = Robolectric.buildActivity(AboutBrandActivity.class, started(tabs, AboutBrandActivity.class)).setup().get();
        assertEquals(Realm.getDefaultInstance().where(BrandEntity.class).equalTo("idString", "1").findFirst().getInfo(),
                shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        assertEquals("Контроль качества", text(row(list, 3), R.id.titleLabel));
        row(list, 3).performClick();
        assertEquals("1", started(tabs, QualityControlActivity.class).getStringExtra("brandId"));

        ViewGroup pager = row(list, 4).findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge is at the pager's width is the one just right of the
            // visible page, which is image 1.
            if (page.getLeft() == pager.getWidth())
                page.findViewById(R.id.imageView).performClick();
        }
        Intent gallery = started(tabs, GalleryActivity.class);
        assertEquals(1, gallery.getIntExtra("pos", -1));
        GalleryActivity images = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        ViewPager imagesPager = images.findViewById(R.id.viewPager);
        assertEquals(3, imagesPager.getAdapter().getCount());
        // The gallery opens at the image that was tapped, not at the first one.
        assertEquals(1, imagesPager.getCurrentItem());

        assertEquals("ул. Тестовая, 1", text(row(list, 5), R.id.addressLabel));
        assertEquals("ОТКРЫТО", text(row(list, 5), R.id.statusLabel));
        // Hours from 0:00 to 23:59 make the cafe show as open at whatever time the test runs.
        assertEquals("0:00 – 23:59", text(row(list, 5), R.id.workTimeLabel));
        assertEquals("пр. Образцовый, 12", text(row(list, 6), R.id.addressLabel));
        row(list, 5).performClick();
        idle();
        assertTrue(content(tabs) instanceof CafeMapFragment);
        // The first cafe row opens the map for cafe "11".
        assertEquals("11", content(tabs).getArguments().getString("cafeId"));
    }

    /** The header row holds the zoom image under the header; pulling down grows it, letting go restores it. */
    @Test
    public void brandDetailsHeaderZoomsOnPull() {
        loadBrands();
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        tabs.showBrandDetails("1");
        idle();
        PullToZoomRecyclerViewEx zoom = (PullToZoomRecyclerViewEx) content(tabs).getView().findViewWithTag("brandDetailsRecyclerView");
        // Row 0 of the inner RecyclerView is the frame that holds both views.
        View header = row(zoom.getPullRootView(), 0);
        assertSame(header, zoom.getZoomView().getParent());
        assertSame(header, zoom.getHeaderView().getParent());
        // The resting height is taken before any touch.
        int height = header.getHeight();

        long t = SystemClock.uptimeMillis();
        // A 200 px downward drag, made in two moves, starts while the list is at its top.
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertTrue(header.getLayoutParams().height > height);
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        // On release the height is set back to headerHeight exactly, so it equals the starting
        // height.
        assertEquals(height, header.getLayoutParams().height);
    }

    /** Without delivery there is neither the delivery button nor the phone row, and every row moves up one. */
    @Test
    public void brandWithoutDeliveryHasNoButtonNorPhoneRow() {
        loadBrands();
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        tabs.showBrandDetails("3");
        idle();
        assertEquals(View.GONE, tabs.findViewById(R.id.deliveryButton).getVisibility());
        RecyclerView list = detailsList(tabs);
        // With no phone row, the list has 6 rows and the cafes sit at rows 4 and 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("О заведении", text(row(list, 1), R.id.titleLabel));
        assertEquals("Контроль качества", text(row(list, 2), R.id.titleLabel));
        assertEquals("Парковая ул., 3", text(row(list, 4), R.id.addressLabel));
        row(list, 5).performClick();
        idle();
        // Row 5 is now the second cafe, "32".
        assertEquals("32", content(tabs).getArguments().getString("cafeId"));
    }

    static void simReady(boolean ready) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the shadow TelephonyManager's SIM state to ready or absent.
        shadowOf(telephony).setSimState(ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
    }

    static Intent started(Activity activity, Class<?> screen) {
        // Takes the next started intent, checks its target class and returns it for further
        // checks.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Fragment content(TabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    /**
     * The tall screen keeps rows laid out; a row that is not laid out gives a
     * NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int label) {
        return ((TextView) row.findViewById(label)).getText().toString();
    }

    /** A finger's tap on the middle of the row. */
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // getLeft and getTop are relative to the list, which is the coordinate space the list's
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Releasing 50 ms after the down event keeps it a short tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView detailsList(TabBarActivity tabs) {
        View root = content(tabs).getView();
        // The tag finds the zoom wrapper; getPullRootView gives the RecyclerView inside it.
        return ((PullToZoomRecyclerViewEx) root.findViewWithTag("brandDetailsRecyclerView")).getPullRootView();
    }

    /** The brand info and gallery screens give back the database references they take. */
    @Test
    public void brandInfoAndGalleryScreensCloseTheDatabase() {
        loadBrands();
        Context app = RuntimeEnvironment.getApplication();
        // Counts the Realm instances open on this thread; a full create-to-destroy cycle of each
        // screen must leave the count unchanged.
        int before = Realm.getLocalInstanceCount(null);
        Robolectric.buildActivity(AboutBrandActivity.class, new Intent(app, AboutBrandActivity.class).putExtra("brandId", "1")).setup().destroy();
        assertEquals(before, Realm.getLocalInstanceCount(null));
        // This screen reads the brand id under the extra "brand", not "brandId".
        Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class).putExtra("brand", "1")).setup().destroy();
        assertEquals(before, Realm.getLocalInstanceCount(null));
    }

    @Test
    public void headersKeepTheirTypeAndHolderAndAreInsertedWhereTheyGo() {
        Context context = RuntimeEnvironment.getApplication();
        // A minimal adapter with two data rows of view type 1, used to check header handling
        // alone.
        HeaderFooterAdapter<RecyclerView.ViewHolder> adapter = new HeaderFooterAdapter<RecyclerView.ViewHolder>(context) {
            public int getDataCount() { return 2; }
            public int getDataViewType(int position) { return 1; }
            public void bindDataItem(RecyclerView.ViewHolder holder, int position) { }
            public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(context)) { };
            }
        };
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { inserted.add(start); }
        });
        RecyclerView.ViewHolder first = new RecyclerView.ViewHolder(new View(context)) { };
        RecyclerView.ViewHolder second = new RecyclerView.ViewHolder(new View(context)) { };
        // Header view types 5 and 6 are chosen so they can be told apart from the data type 1.
        adapter.addHeader(new HeaderFooterAdapter.FixedViewInfo<>(5, first));
        adapter.addHeader(new HeaderFooterAdapter.FixedViewInfo<>(6, second));

        // The second header is inserted at position 1, after the first one, rather than at 0.
        assertEquals(Arrays.asList(0, 1), inserted);
        // For a header's view type the adapter returns the stored holder itself, so the null
        // parent is never used.
        assertSame(first, adapter.onCreateViewHolder(null, adapter.getItemViewType(0)));
        assertSame(second, adapter.onCreateViewHolder(null, adapter.getItemViewType(1)));
        // Position 2 is the first data row, shifted past the two headers.
        assertEquals(1, adapter.getItemViewType(2));
    }
}
