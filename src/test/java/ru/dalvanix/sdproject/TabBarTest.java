/*
 * Checks TabBarActivity's tabs: each tab's content fragment and tag, the basket badge that follows
 * Basket changes, and how Back and tab taps treat pushed screens. Every test first loads brands
 * through AppTest and then drives the activity with taps, followed by idle from BrandsTest. The
 * last test recreates the activity to check that the selected tab survives and the start extras
 * are handled only once.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvanix.sdproject.BrandsTest.content;
import static ru.dalvanix.sdproject.BrandsTest.idle;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

import app.net.api.Basket;
import app.net.api.ServerApi;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.View_Controllers.Fragments.BrandListFragment;
import ru.dalvanix.sdproject.View_Controllers.Fragments.OrderLocationFragment;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.basket.BasketFragment;
import ru.dalvanix.sdproject.View_Controllers.info.InfoFragment;
import ru.dalvanix.sdproject.View_Controllers.shopmap.ShopMapFragment;

/** The tab bar. */
public class TabBarTest extends AppTest {

    @Test
    public void tabsSwitchContentBadgeShowsTotalBackLeavesApp() {
        loadBrands();
        ActivityController<TabBarActivity> controller = Robolectric.buildActivity(TabBarActivity.class).setup().visible();
        TabBarActivity tabs = controller.get();
        assertTrue(content(tabs) instanceof BrandListFragment);
        // The start tab shows the brand list under the tag "main".
        assertEquals("main", content(tabs).getTag());

        // The three arrays line up by index: the tap at i must show screens[i] with the tag
        // tags[i]. The order ends on tab_3 to get back to the brand list.
        int[] taps = {R.id.tab_1, R.id.tab_2, R.id.tab_4, R.id.tab_5, R.id.tab_3};
        Class<?>[] screens = {ShopMapFragment.class, InfoFragment.class, OrderLocationFragment.class, BasketFragment.class, BrandListFragment.class};
        String[] tags = {"shops", "info", "delivery", "basket", "main"};
        for (int i = 0; i < taps.length; i++) {
            tap(tabs, taps[i]);
            assertTrue(tags[i], screens[i].isInstance(content(tabs)));
            assertEquals(tags[i], content(tabs).getTag());
        }

        View badge = tabs.findViewById(R.id.basketBadgeView);
        assertEquals(View.GONE, badge.getVisibility());
        AtomicBoolean loaded = new AtomicBoolean();
        // Offers for brand "2" load asynchronously; the callback's flag gates the basket steps,
        // which look those offers up in Realm.
        ServerApi.loadOffers(tabs, "2", loaded::set);
        waitUntil(loaded::get);
        Basket.setOfferCount(tabs, offer("2+12"), 2);
        Basket.setOfferCount(tabs, offer("2+21"), 1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the basket's total price in roubles for the two offers added, one of
        // them twice.
        assertEquals("1230 ₽", ((TextView) tabs.findViewById(R.id.basketBadgeLabel)).getText().toString());
        Basket.clearBasket(tabs);
        assertEquals(View.GONE, badge.getVisibility());

        tabs.showBrandDetails("2");
        idle();
        // Back pops the pushed brand details and returns to the main list, with the task still in
        // front.
        tabs.onBackPressed();
        idle();
        assertEquals("main", content(tabs).getTag());
        assertFalse(shadowOf(tabs).isTaskMovedToBack());
        // With nothing left to pop, Back moves the task to the background instead of finishing the
        // activity.
        tabs.onBackPressed();
        assertTrue(shadowOf(tabs).isTaskMovedToBack());
        controller.pause().stop().destroy();
    }

    /**
     * A tab tap drops the screens pushed on the previous tab; a tap on the selected tab over a
     * pushed screen shows that tab's root again.
     */
    @Test
    public void tabTapsDropPushedScreens() {
        loadBrands();
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        tabs.showBrandDetails("1");
        idle();
        tabs.showCafeMap("11");
        idle();
        // Switching to another tab empties the back stack, so the two screens pushed on the main
        // tab are gone.
        tap(tabs, R.id.tab_5);
        assertEquals("basket", content(tabs).getTag());
        assertEquals(0, tabs.getSupportFragmentManager().getBackStackEntryCount());
        // With an empty back stack, a single Back leaves the app.
        tabs.onBackPressed();
        assertTrue(shadowOf(tabs).isTaskMovedToBack());

        tap(tabs, R.id.tab_3);
        tabs.showBrandDetails("1");
        idle();
        // Tapping the already selected tab over a pushed screen shows that tab's root again.
        tap(tabs, R.id.tab_3);
        assertTrue(content(tabs) instanceof BrandListFragment);
        assertEquals("main", content(tabs).getTag());
    }

    private static OfferEntity offer(String id) {
        return Realm.getDefaultInstance().where(OfferEntity.class).equalTo("idString", id).findFirst();
    }

    private static void tap(TabBarActivity tabs, int tab) {
        tabs.findViewById(tab).performClick();
        idle();
    }

    /** A tap on the selected tab over a pushed screen leaves just its root: Back then leaves the app. */
    @Test
    public void selectedTabTapLeavesOnlyTheRootForBack() {
        loadBrands();
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        tabs.showBrandDetails("1");
        idle();
        tap(tabs, R.id.tab_3);
        // The tab tap empties the back stack, so Back goes straight to leaving the app.
        assertEquals(0, tabs.getSupportFragmentManager().getBackStackEntryCount());
        tabs.onBackPressed();
        idle();
        assertTrue(shadowOf(tabs).isTaskMovedToBack());
        assertEquals("main", content(tabs).getTag());
    }

    /** Recreation keeps the chosen tab and handles the start extras only once. */
    @Test
    public void recreationKeepsTheTabAndOpensTheEventOnce() {
        loadBrands();
        // The "eventId" extra makes the tab bar start the event screen on launch.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class).putExtra("eventId", "202");
        ActivityController<TabBarActivity> controller = Robolectric.buildActivity(TabBarActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The event id is passed on to the screen the tab bar starts.
        assertEquals("202", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("eventId"));
        tap(controller.get(), R.id.tab_5);

        // After recreation the basket tab stays selected, and the event screen is not started a
        // second time.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("basket", content(controller.get()).getTag());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
