/*
 * Drives the cafe map and the shops map tab of TabBarActivity under Robolectric, using the
 * BrandsTest helpers for rows, texts and looper idling. The GoogleMap is taken from the screen's
 * SupportMapFragment through getMapAsync. Location comes from a shadow LocationManager:
 * allowLocation grants the permission and turns on GPS, and simulateLocation feeds fixes made by
 * fix. setHours overwrites a stored shop's hours inside a Realm transaction before a screen reads
 * them. The tall screen qualifier keeps every list row laid out, so row(list, i) can reach each
 * one.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalvanix.sdproject.BrandsTest.content;
import static ru.dalvanix.sdproject.BrandsTest.idle;
import static ru.dalvanix.sdproject.BrandsTest.row;
import static ru.dalvanix.sdproject.BrandsTest.simReady;
import static ru.dalvanix.sdproject.BrandsTest.tapRow;
import static ru.dalvanix.sdproject.BrandsTest.text;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

import ru.dalvanix.sdproject.Classes.Model.ShopHoursModel;
import ru.dalvanix.sdproject.Classes.Model.ShopModel;
import ru.dalvanix.sdproject.Database.ShopEntity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.shopmap.ShopMapFragment;

/** One shop on the map, and the shops map tab. A tall screen lays out every row. */
@Config(qualifiers = "w320dp-h1200dp")
public class ShopMapTest extends AppTest {

    @Test
    public void cafeMapShowsShopDialsAndRoutes() throws Exception {
        loadBrands();
        // closed: today's hours ended an hour ago
        Calendar open = new GregorianCalendar();
        // Opening three hours ago and closing one hour ago gives the shop hours that ended before
        // now, so its status must read closed.
        open.add(Calendar.HOUR_OF_DAY, -3);
        Calendar close = new GregorianCalendar();
        close.add(Calendar.HOUR_OF_DAY, -1);
        setHours("12", open, close);
        simReady(true);
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        // Opens the single-shop map for shop "12" straight from the activity instead of through a
        // tab.
        tabs.showCafeMap("12");
        idle();

        assertEquals("Карта", tabs.toolbarTitle.getText().toString());
        GoogleMap map = map(content(tabs));
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(55.77, 37.595), map.getMarkers().get(0).getPosition());
        // The camera centres on the shop's marker at zoom 14, and the two positions are compared
        // through their strings.
        assertEquals(CameraPosition.fromLatLngZoom(new LatLng(55.77, 37.595), 14).toString(), map.getCameraPosition().toString());
        View screen = content(tabs).getView();
        assertEquals("Пиццерия «Пример» на Образцовой", text(screen, R.id.nameLabel));
        assertEquals("пр. Образцовый, 12", text(screen, R.id.addressLabel));
        assertEquals("+7 (000) 000-00-12", text(screen, R.id.phoneLabel));
        // %tk prints the hour without a leading zero and %tM prints two-digit minutes, matching
        // the label's "9:05" style.
        assertEquals(String.format("%1$tk:%1$tM – %2$tk:%2$tM", open, close), text(screen, R.id.workTimeLabel));
        assertEquals("ЗАКРЫТО", text(screen, R.id.statusLabel));
        assertEquals(ContextCompat.getColor(tabs, R.color.status_close), ((TextView) screen.findViewById(R.id.statusLabel)).getCurrentTextColor());

        screen.findViewById(R.id.phoneContainerView).performClick();
        Intent dial = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the phone with its spaces, brackets and dashes removed.
        assertEquals("tel:+70000000012", dial.getDataString());
        // With simReady(false), the same tap on the phone starts no activity at all.
        simReady(false);
        screen.findViewById(R.id.phoneContainerView).performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());

        screen.findViewById(R.id.routeButton).performClick();
        Intent route = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route goes to Google Maps' navigation scheme with six-decimal coordinates and
        // mode=d, and is sent to that app's package.
        assertEquals("google.navigation:q=55.770000,37.595000&mode=d", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getPackage());
    }

    @Test
    public void shopsMapSortsByDistanceTapSelectsBackCollapses() {
        loadBrands();
        LocationManager locations = allowLocation();
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        tabs.findViewById(R.id.tab_1).performClick();
        idle();
        ShopMapFragment shops = (ShopMapFragment) content(tabs);
        GoogleMap map = map(shops);
        // All five stored shops get a marker, whatever the location.
        assertEquals(5, map.getMarkers().size());

        // After the fix arrives, the camera follows it and the list reorders nearest first.
        shadowOf(locations).simulateLocation(fix(55.74, 37.63));
        idle();
        assertEquals(new LatLng(55.74, 37.63), map.getCameraPosition().target);
        RecyclerView list = shops.getView().findViewById(R.id.recyclerView);
        assertRows(list, "21", "11", "12", "32", "31");
        // "0 м" on the first row shows that shop "21" lies at the simulated point.
        assertEquals("0 м", text(row(list, 0), R.id.distanceLabel));

        // Tapping a row expands the map and shows the shop's details. Only the chosen marker is
        // raised to z-index 1, with every other marker at 0, and the camera leaves the fix.
        tapRow(list, 1);
        assertTrue(shops.mapExpanded);
        View screen = shops.getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cafeDetailsView).getVisibility());
        assertEquals(shop("11").getTitle(), text(screen, R.id.nameLabel));
        assertTrue(text(screen, R.id.distanceLabel).endsWith(" км"));
        for (Marker marker : map.getMarkers())
            assertEquals(((ShopEntity) marker.getTag()).getIdString().equals("11") ? 1f : 0f, marker.getZIndex(), 0);
        assertEquals(new LatLng(55.7558, 37.6173), map.getCameraPosition().target);

        // With the map expanded, Back collapses it and shows the click overlay again, and the task
        // stays in front.
        tabs.onBackPressed();
        assertFalse(shops.mapExpanded);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mapClickView).getVisibility());
        assertFalse(shadowOf(tabs).isTaskMovedToBack());
    }

    /** With no location, or with a fix far from every shop, the list goes by address. */
    @Test
    public void shopsGoByAddressWithoutNearbyFix() {
        loadBrands();
        TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().visible().get();
        tabs.findViewById(R.id.tab_1).performClick();
        idle();
        RecyclerView list = content(tabs).getView().findViewById(R.id.recyclerView);
        // With no fix, the list goes by address, so this order differs from the distance order in
        // the test above.
        assertRows(list, "32", "31", "12", "21", "11");
        tapRow(list, 0);
        // Without a location, the details show an empty distance instead of a number.
        assertEquals("", text(content(tabs).getView(), R.id.distanceLabel));

        LocationManager locations = allowLocation();
        // The permission is granted only after the shops tab first appeared, so the test leaves
        // that tab and comes back before sending a fix.
        tabs.findViewById(R.id.tab_3).performClick();
        tabs.findViewById(R.id.tab_1).performClick();
        idle();
        // This fix lies far from every shop, so the address order stays.
        shadowOf(locations).simulateLocation(fix(57.5, 39.9));
        idle();
        assertRows(content(tabs).getView().findViewById(R.id.recyclerView), "32", "31", "12", "21", "11");
    }

    private static void assertRows(RecyclerView list, String... shopIds) {
        // Checks the adapter's full count first, so extra or missing rows fail here, before any
        // title is compared.
        assertEquals(shopIds.length, list.getAdapter().getItemCount());
        for (int i = 0; i < shopIds.length; i++)
            assertEquals(shop(shopIds[i]).getTitle(), text(row(list, i), R.id.nameLabel));
    }

    private static ShopEntity shop(String id) {
        return Realm.getDefaultInstance().where(ShopEntity.class).equalTo("idString", id).findFirst();
    }

    /**
     * getMapAsync hands the map to a callback. The method returns map[0] right after the call, so
     * it gives null unless the callback has already run by then.
     */
    private static GoogleMap map(Fragment screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static LocationManager allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The returned manager is the one whose shadow later receives simulateLocation.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The shop's hours as the server would send them, the same on every day. */
    private static void setHours(String shopId, Calendar open, Calendar close) throws Exception {
        ShopEntity shop = shop(shopId);
        ShopModel model = new ShopModel();
        model.cafeId = shop.getIdString();
        model.title = shop.getTitle();
        model.address = shop.getAddress();
        model.phone = shop.getPhone();
        model.lat = shop.getLat();
        model.lng = shop.getLng();
        model.hours = new ShopHoursModel();
        for (String day : new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"}) {
            // Sets mon_open through sun_close by field name. %tR prints a zero-padded 24-hour
            // "HH:MM", for example "09:05".
            ShopHoursModel.class.getField(day + "_open").set(model.hours, String.format("%tR", open));
            ShopHoursModel.class.getField(day + "_close").set(model.hours, String.format("%tR", close));
        }
        Realm realm = Realm.getDefaultInstance();
        // The shop is managed by Realm, so initWithModel has to run inside a write transaction.
        realm.beginTransaction();
        shop.initWithModel(model);
        realm.commitTransaction();
    }
}
