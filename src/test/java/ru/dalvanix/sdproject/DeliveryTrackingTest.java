/*
 * Drives the delivery tab of TabBarActivity and OrderLocationActivity against order statuses set
 * on the stub server. It checks labels, the map's courier marker, the dial intent and the stored
 * order id. server.setOrderStatus takes the order id, a status code, latitude, longitude, rotation
 * and the courier's phone. The labels awaited show that code 2 is preparing, 4 is on the way and 5
 * is delivered. The screens pick up a changed status with no further input, so each step sets a
 * status and then waits for the matching text.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.View_Controllers.Main.Activities.OrderLocationActivity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

/** The delivery tab and the order tracking screen; courier positions come from the stub server. */
public class DeliveryTrackingTest extends AppTest {

    private static String text(View root, int id) {
        TextView v = root.findViewById(id);
        // Gives empty text while the view is not in the current layout. waitUntil can then keep
        // polling through layout changes without a NullPointerException.
        return v == null ? "" : v.getText().toString();
    }

    private static GoogleMap map(FragmentManager fm) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @Test
    public void deliveryTabFollowsTheStoredOrder() {
        Context app = RuntimeEnvironment.getApplication();
        // Stores 7101 as the current order; the delivery tab follows this stored id.
        OrderPrefs.setLocationId(app, "7101");
        server.setOrderStatus("7101", 2, 0, 0, 0, null);
        ActivityController<TabBarActivity> c = Robolectric.buildActivity(TabBarActivity.class).setup();
        View root = c.get().getWindow().getDecorView();
        // tab_4 opens the delivery tab, which reads the stored order and asks the server for its
        // status.
        c.get().findViewById(R.id.tab_4).performClick();
        waitUntil(() -> text(root, R.id.legendTitleLabel).equals("Заказ № 7101 готовится"));

        // on the way: map with the courier, who then moves and turns
        server.setOrderStatus("7101", 4, 51.50, 46.00, 0, "+7 (900) 111-22-33");
        waitUntil(() -> text(root, R.id.statusLabel).equals("Заказ № 7101 в пути"));
        // While the order is on the way, the map replaces the legend.
        assertEquals(View.VISIBLE, root.findViewById(R.id.map).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.legendView).getVisibility());
        Fragment tab = c.get().getSupportFragmentManager().findFragmentByTag("delivery");
        GoogleMap map = map(tab.getChildFragmentManager());
        assertEquals(1, map.getMarkers().size());
        Marker courier = map.getMarkers().get(0);
        // Positions are doubles, so they are compared with a 1e-6 tolerance.
        assertEquals(51.50, courier.getPosition().latitude, 1e-6);

        server.setOrderStatus("7101", 4, 51.52, 46.02, 90, "+7 (900) 111-22-33");
        // The rotation is awaited first. Five seconds of main-looper time then pass before the new
        // position is checked, so a move spread over time has finished.
        waitUntil(() -> courier.getRotation() == 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(51.52, courier.getPosition().latitude, 1e-6);
        assertEquals(46.02, courier.getPosition().longitude, 1e-6);

        root.findViewById(R.id.callDriverButton).performClick();
        Intent dial = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only the plus sign and digits of the formatted phone.
        assertEquals("tel:+79001112233", dial.getData().toString());

        // delivered clears the stored order; the next visit shows no order
        server.setOrderStatus("7101", 5, 51.52, 46.02, 90, "+7 (900) 111-22-33");
        waitUntil(() -> text(root, R.id.legendTitleLabel).equals("Заказ № 7101 доставлен"));
        // Status 5 clears the stored order id. After pause and resume the tab has no order to ask
        // about and shows the no-order text.
        assertNull(OrderPrefs.getLocationId(app));
        c.pause().resume();
        waitUntil(() -> text(root, R.id.legendTitleLabel).equals("Нет активного заказа"));
        c.pause().stop().destroy();
    }

    @Test
    public void trackingScreenShowsTheCarOnTheWay() {
        server.setOrderStatus("7201", 4, 51.54, 46.01, 0, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderLocationActivity.class)
                .putExtra("orderId", "7201");
        ActivityController<OrderLocationActivity> c = Robolectric.buildActivity(OrderLocationActivity.class, intent).setup();
        OrderLocationActivity a = c.get();
        View root = a.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.statusLabel).equals("Заказ в пути"));

        GoogleMap map = map(a.getSupportFragmentManager());
        assertEquals(1, map.getMarkers().size());
        assertEquals(51.54, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(View.VISIBLE, root.findViewById(R.id.map).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.legendLabel).getVisibility());

        // delivered: the car leaves the map
        server.setOrderStatus("7201", 5, 51.54, 46.01, 0, null);
        waitUntil(() -> text(root, R.id.statusLabel).equals("Заказ доставлен"));
        // On delivery the marker is removed and the map hidden, and the legend text takes its
        // place.
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(View.GONE, root.findViewById(R.id.map).getVisibility());
        assertEquals("Заказ доставлен.\nПриятного аппетита.", text(root, R.id.legendLabel));
        c.pause().stop().destroy();
    }

    @Test
    public void trackingScreenTellsWhenTheOrderIsUnknown() {
        // No status was set for 7299 on the stub server. The status request fails, and the error
        // label shows with the map hidden and the legend visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderLocationActivity.class)
                .putExtra("orderId", "7299");
        ActivityController<OrderLocationActivity> c = Robolectric.buildActivity(OrderLocationActivity.class, intent).setup();
        View root = c.get().getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.statusLabel).equals("Ошибка получения статуса заказа"));
        assertEquals(View.GONE, root.findViewById(R.id.map).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.legendLabel).getVisibility());
        c.pause().stop().destroy();
    }
}
