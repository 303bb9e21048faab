/*
 * Checks the application's set-up and SplashScreenActivity's load of brands from the stub server
 * in AppTest. The push tags and the cleared delivery time come from AppController's start. The
 * splash's outcome is read by nextStarted, which steps the main looper until the splash starts its
 * next activity. server.setDown switches the stub off and on around the failure cases, always
 * inside finally blocks, so later tests find it up.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;

import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.Classes.AppController;
import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.GalleryItemEntity;
import ru.dalvanix.sdproject.Database.ShopEntity;
import ru.dalvanix.sdproject.View_Controllers.SplashScreenActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

/** The application's set-up and the splash screen's load of brands. */
public class StartTest extends AppTest {

    @Test
    public void startLoadsBrandsAndOpensTabBar() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        JSONObject[] tags = new JSONObject[1];
        // The tags come back through a callback and are read right after the call returns, so they
        // must be delivered by then.
        OneSignal.getTags(t -> tags[0] = t);
        // The userId tag must be the same id that OrderPrefs keeps for this install.
        assertEquals(OrderPrefs.getOrCreateUserId(app), tags[0].getString("userId"));
        assertEquals("107", tags[0].getString("build"));

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = nextStarted(splash);

        assertEquals(TabBarActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Realm realm = Realm.getDefaultInstance();
        // These counts are what the stub server's data fills into Realm: brands, shops and gallery
        // items.
        assertEquals(3, realm.where(BrandEntity.class).count());
        assertEquals(5, realm.where(ShopEntity.class).count());
        assertEquals(6, realm.where(GalleryItemEntity.class).count());
    }

    /** Every process start clears the stored delivery time. */
    @Test
    public void startClearsDeliveryTime() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        OrderPrefs.setDeliveryTime(app, new Date());
        // Calling onCreate again stands in for a new process start on the same preferences.
        app.onCreate();
        assertNull(OrderPrefs.getDeliveryTime(app));
    }

    /** A failed load with no brands stored shows the retry dialog; with brands stored it goes on. */
    @Test
    public void failedLoadRetriesUntilBrandsAreStored() throws Exception {
        server.setDown(true);
        Activity splash;
        try {
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // With the server down and nothing stored, the splash stops at a dialog instead of
            // moving on.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.setDown(false);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Не удалось загрузить данные.\nПопробуйте повторить попытку позже.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No activity may start while the retry dialog is showing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The positive button retries the load, and the server is back up by now, so the tab bar
        // follows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TabBarActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // brands are stored now: a failed load no longer stops the start
        server.setDown(true);
        try {
            Activity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // The same failure no longer blocks the start, because brands from the previous load
            // are stored.
            assertEquals(TabBarActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        } finally {
            server.setDown(false);
        }
        // The failed load left the stored brands untouched.
        assertEquals(3, Realm.getDefaultInstance().where(BrandEntity.class).count());
    }

    private static Intent nextStarted(Activity splash) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return next[0];
    }
}
