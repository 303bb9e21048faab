/*
 * Runs the app's start path outside a device: main runs the start test with JUnitCore, first with
 * native graphics and, if that run fails, once more with legacy graphics. start sends the launcher
 * intent to SplashScreenActivity and steps the main looper until the splash asks for the next
 * activity. It then builds TabBarActivity from that intent and prints the toolbar and one line per
 * visible brand row. savePicture tries to draw the window to a PNG, and any failure there is
 * printed rather than failing the run.
 */
package ru.dalvanix.sdproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.View_Controllers.SplashScreenActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

/**
 * Starts the app the way Android does, with Robolectric as the host: the manifest's application
 * class, then the launcher intent to the splash screen, against the stub server. Prints what the
 * screen shows. Not a test: the README's start command runs it.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    public static void main(String[] args) {
        // Native graphics draw the picture of the screen; where this machine lacks them, the app
        // starts again without the picture.
        System.setProperty("robolectric.graphicsMode", "NATIVE");
        // Any failure, not only a graphics one, triggers the second run, and only the second run's
        // result is reported.
        Result result = JUnitCore.runClasses(StartApp.class);
        if (!result.wasSuccessful()) {
            System.setProperty("robolectric.graphicsMode", "LEGACY");
            result = JUnitCore.runClasses(StartApp.class);
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code carries the outcome to the command that ran main: 0 when the run passed, 1
        // when it did not.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("Server: " + server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();

        Intent[] next = new Intent[1];
        // Advances the main looper 100 ms at a time until the splash starts an activity; the
        // assignment inside the test keeps that intent for the next step.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        // The tab bar is built from the splash's own intent, so any extras the splash passed reach
        // it.
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class, next[0]).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + tabs.getClass().getSimpleName());
        System.out.println("Toolbar: " + (tabs.getSupportActionBar().isShowing() ? tabs.toolbarTitle.getText() : "hidden"));
        ViewGroup list = tabs.findViewById(R.id.recyclerView);
        // Rows are paired with brands by index in orderId order, so this relies on the list
        // showing brands in that order. Only the laid-out children are counted.
        List<BrandEntity> brands = Realm.getDefaultInstance().where(BrandEntity.class).findAll().sort("orderId");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean delivery = row.findViewById(R.id.badgeImageView).getVisibility() == View.VISIBLE;
            System.out.println("Row " + (i + 1) + ": " + brands.get(i).getTitle() + (delivery ? " [доставка]" : ""));
        }
        savePicture(tabs);
    }

    private static void savePicture(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size, which is zero if nothing was laid
            // out; such a failure lands in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so a missing target folder throws and
            // ends up as the printed "No picture" line.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start-screen.png");
        } catch (Throwable e) {
            System.out.println("No picture on this machine: " + e);
        }
    }
}
