/*
 * Base class for the app's Robolectric tests. Before each test it makes sure one stub ShopServer
 * is running and points ServerApi's API and payment addresses at it. It also gives subclasses a
 * way to wait on network results by running the main looper until a condition holds.
 */
package ru.dalvanix.sdproject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.api.ServerApi;
import shopserver.ShopServer;

/**
 * Base of the app's tests: the stub server on 127.0.0.1 behind ServerApi's address settings (one
 * server for all tests, since ServerApi keeps its clients), and waiting for the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so it outlives each test instance and every test class shares the server started
     * first.
     */
    protected static ShopServer server;

    @Before
    public void pointAtServer() throws IOException {
        // Only the first test starts the server and sets the properties; later tests reuse both.
        if (server == null) {
            server = ShopServer.start();
            // Both the API and payment properties point at the same stub server.
            System.setProperty("sdproject.api.url", server.baseUrl());
            System.setProperty("sdproject.payment.url", server.baseUrl());
        }
    }

    /** Runs the main looper (where Retrofit's callbacks arrive) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The loop gives up 10 seconds after it starts.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the queued main-thread tasks first, so callbacks delivered there can change the
            // condition before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                // A short pause lets the network threads make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Loads and stores the server's brands as the splash screen does. */
    protected static void loadBrands() {
        AtomicBoolean done = new AtomicBoolean();
        // done is set to the load's result, so a failed load leaves it false and the wait ends
        // with the 10-second AssertionError.
        ServerApi.loadBrands(RuntimeEnvironment.getApplication(), result -> done.set(result));
        waitUntil(done::get);
    }
}
