/*
 * Checks what happens when a push is opened with OneSignal.openNotification. The push data decides
 * which screen starts, and the started intents are taken from the application's recorded starts in
 * order. One push starts at most one screen, chosen as the existing comment below describes. For
 * the tab bar cases, the recorded intent is used to build the activity, which shows whether the
 * right tab and follow-up screen appear.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OneSignal;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.View_Controllers.Events.Activities.EventDetailsActivity;
import ru.dalvanix.sdproject.View_Controllers.Fragments.OrderLocationFragment;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.OrderFeedbackActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.info.InfoFragment;

/** A push the user opened. */
public class PushTest extends AppTest {

    @Test
    public void eventPushOpensInfoTabThenEventDetails() throws Exception {
        loadBrands();
        // Started from the application, not an activity, so NEW_TASK is needed. REORDER_TO_FRONT
        // brings a running tab bar forward.
        assertTrue(OneSignal.openNotification(new JSONObject().put("eventId", "202")));
        Intent intent = opened(TabBarActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());

        // Built from the recorded intent, so the tab bar reads the same extras the push put there.
        // It shows the info tab first.
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class, intent).setup().get();
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.content_view) instanceof InfoFragment);
        // The event details screen is started with a delay, so the looper is advanced 500 ms
        // before the next start is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent details = shadowOf(tabs).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("202", details.getStringExtra("eventId"));
    }

    /** One action a push: orderId, else orderLocationId (the delivery tab), else eventId; "" counts as absent; no data opens the tab bar. */
    @Test
    public void pushActionsFollowPriority() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OneSignal.openNotification(new JSONObject().put("orderId", "10007")
                .put("orderLocationId", "10008").put("eventId", "101"));
        // orderId wins over the other two. The feedback screen gets only NEW_TASK, no location id
        // is stored, and nothing else starts.
        Intent feedback = opened(OrderFeedbackActivity.class);
        assertEquals("10007", feedback.getStringExtra("orderId"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, feedback.getFlags());
        assertNull(OrderPrefs.getLocationId(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An empty orderId is skipped, so the location id applies. It is stored in prefs for the
        // delivery tab, and eventId is not passed along.
        OneSignal.openNotification(new JSONObject().put("orderId", "")
                .put("orderLocationId", "10008").put("eventId", "101"));
        Intent delivery = opened(TabBarActivity.class);
        assertTrue(delivery.getBooleanExtra("orderLocation", false));
        assertFalse(delivery.hasExtra("eventId"));
        assertEquals("10008", OrderPrefs.getLocationId(app));
        ActivityController<TabBarActivity> tabs = Robolectric.buildActivity(TabBarActivity.class, delivery).setup();
        assertTrue(tabs.get().getSupportFragmentManager().findFragmentById(R.id.content_view) instanceof OrderLocationFragment);
        // The activity's life cycle is ended before the next push.
        tabs.pause().stop().destroy();

        OneSignal.openNotification(null);
        // A null payload still opens the tab bar, with no extras and the same flags as the event
        // push.
        Intent plain = opened(TabBarActivity.class);
        assertNull(plain.getExtras());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, plain.getFlags());

        // An empty object, unlike null, starts nothing.
        OneSignal.openNotification(new JSONObject());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static Intent opened(Class<?> screen) {
        // getNextStartedActivity removes the start it returns, so each call checks the next one. A
        // missing start fails here with a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
