/*
 * Shows shops stored in Realm both as pins on a Google map and as a list under it, and keeps both
 * tied to the user's location. Location fixes from LocationBaseFragment write each shop's distance
 * into Realm, then reload the shared list that the adapter displays. Calls must come in order:
 * onCreate starts tracking, onCreateView binds views and requests the map, onActivityCreated
 * builds the toolbar and list, and onMapReady adds markers and applies any pending selection.
 * Tapping a list row or a pin expands the map and opens a detail panel with call and route
 * actions, and a back press collapses it again.
 */
package ru.dalvanix.sdproject.View_Controllers.shopmap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.yayandroid.locationmanager.base.LocationBaseFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Locale;

import app.logging.Logger;
import app.net.api.ShopUtils;

import ru.dalvanix.sdproject.Classes.HeightAnimation;
import ru.dalvanix.sdproject.Classes.RecyclerItemClickListener;
import ru.dalvanix.sdproject.Database.ShopEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import ru.dalvanix.sdproject.View_Controllers.shoplist.ShopAdapter;

public class ShopMapFragment extends LocationBaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * The height of this container is animated between collapsed, expanded and detail layouts.
     */
    private View mapContainer;
    private RecyclerView shopList;
    private View mapClickView;

    /**
     * It starts GONE, and showShopDetails animates it open only from that state, which is why
     * hideShopDetails sets it back to GONE.
     */
    private ViewGroup cafeDetailsView;
    private TextView nameLabel, addressLabel, statusLabel, workTimeLabel, distanceLabel, phoneLabel;
    private View phoneContainer;
    private ImageButton routeButton;

    private View rootView;

    /**
     * setupList creates this list together with the adapter that holds it, and reloadShops refills
     * it in place so the adapter keeps seeing it.
     */
    private ArrayList<ShopEntity> shops;
    /**
     * This stays null until refreshMarkers runs from onMapReady. Each marker's tag is an unmanaged
     * copy of its shop.
     */
    private ArrayList<Marker> markers;

    private GoogleMap map;
    private ShopAdapter adapter;
    /**
     * The previous pin is kept so that its normal icon and z-index can be restored when another
     * pin is chosen.
     */
    private Marker selectedMarker;
    private ShopEntity selectedShop;

    /**
     * This is null until a fix arrives and again after onResume, and it decides the list order and
     * whether the detail panel shows a distance.
     */
    public Location userLocation;
    /**
     * This holds a selection requested before the map existed. onMapReady consumes it, and
     * selectShopById clears it.
     */
    public String pendingShopId;
    public  boolean mapExpanded;

    /**
     * One-shot flag: set in onActivityCreated, cleared by the first camera move in centerMapOn, so
     * later fixes leave the camera alone.
     */
    boolean needsCentering;

    private void startLocationTracking() {
        // Exceptions are only printed, so fragment creation goes on without location updates.
        try {
            getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMapClickView() {
        mapClickView.setVisibility(View.GONE);
    }

    private void configureToolbar() {
        // Both casts require the host activity to be a TabBarActivity, otherwise a
        // ClassCastException is thrown.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().show();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TabBarActivity tabbar = (TabBarActivity) getActivity();
        tabbar.toolbarTitle.setText(R.string.tab_map);
    }

    /**
     * This needs map to be set, so it runs only from onMapReady. The fixed start camera at zoom 10
     * is replaced at once if centerMapOn has a location and centering is still due.
     */
    private void setupMap() {
        map.setOnMarkerClickListener(this);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.320000f, 46.200000f), 10));
        centerMapOn(userLocation);
        refreshMarkers();
        // The my-location layer requires at least one of these permissions.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            map.setMyLocationEnabled(true);

        // The overlay sits above the map while collapsed, so a tap on the map area expands it
        // instead of reaching the map.
        mapClickView.bringToFront();
        mapClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandMap();
            }
        });

        showMapClickView();
    }

    private void setupList() {
        shopList.setHasFixedSize(true);
        shopList.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider));
        shopList.addItemDecoration(dividerItemDecoration);

        shopList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), shopList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // The shops field is read at click time, so this sees the list as reloadShops last
                // filled it.
                ShopEntity shop = shops.get(position);
                expandMap();
                selectShopById(shop.getIdString());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        shops = new ArrayList<>();
        adapter = new ShopAdapter(getActivity(), shops);
        shopList.setAdapter(adapter);
    }

    private void bindViews(View root) {
        cafeDetailsView = root.findViewById(R.id.cafeDetailsView);
        nameLabel = root.findViewById(R.id.nameLabel);
        addressLabel = root.findViewById(R.id.addressLabel);
        statusLabel = root.findViewById(R.id.statusLabel);
        workTimeLabel = root.findViewById(R.id.workTimeLabel);
        distanceLabel = root.findViewById(R.id.distanceLabel);
        phoneLabel = root.findViewById(R.id.phoneLabel);
        phoneContainer = root.findViewById(R.id.phoneContainerView);
        routeButton = root.findViewById(R.id.routeButton);

        cafeDetailsView.setVisibility(View.GONE);
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callShop();
            }
        });

        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRoute();
            }
        });
    }

    /**
     * The shop's distance is refreshed inside a write transaction on a default Realm instance,
     * which is closed before the labels are filled.
     */
    private void showShopDetails(ShopEntity shop) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        shop.updateDistance(userLocation);

        realm.commitTransaction();
        realm.close();

        nameLabel.setText(shop.getTitle());
        addressLabel.setText(shop.getAddress());
        boolean isOpenNow = ShopUtils.isShopOpenNow(shop);
        statusLabel.setText(isOpenNow ? "ОТКРЫТО" : "ЗАКРЫТО");
        statusLabel.setTextColor(ContextCompat.getColor(getActivity(), isOpenNow ? R.color.status_open : R.color.status_close));
        workTimeLabel.setText(ShopUtils.shopWorkHours(shop));
        // With no location the distance stays blank rather than showing a stored value.
        String distance = (userLocation == null) ? "" : ShopUtils.formatDistance(shop);
        distanceLabel.setText(distance);
        String phone = shop.getPhone();
        phoneLabel.setText(phone);

        // The animation only runs when the panel is hidden; if it is already open, only the texts
        // change. Example: if dpToPx returns 310 and the root measures 1000 px, the panel grows to
        // 310 and the map shrinks to 690.
        if (cafeDetailsView.getVisibility() == View.GONE)
        {
            int detailsHeight = ShopUtils.dpToPx(getActivity(), 155);
            cafeDetailsView.getLayoutParams().height = 0;
            cafeDetailsView.setVisibility(View.VISIBLE);
            Animation detailsAnimation = new HeightAnimation(cafeDetailsView, detailsHeight);
            detailsAnimation.setDuration(100);
            int mapContainerH = rootView.getMeasuredHeight() - detailsHeight;
            Animation mapAnimation = new HeightAnimation(mapContainer, mapContainerH);
            cafeDetailsView.startAnimation(detailsAnimation);
            mapContainer.startAnimation(mapAnimation);
        }
    }

    /**
     * The map takes over the list's space: 120 dp plus the current list height, with the list
     * animated to zero. Example: 240 px plus a 760 px list gives a 1000 px map. The overlay is
     * hidden so that taps reach the map.
     */
    private void expandMap()
    {
        hideMapClickView();
        mapExpanded = true;
        int mapContainerH = ShopUtils.dpToPx(getActivity(), 120) + shopList.getMeasuredHeight();
        Animation mapAnimation = new HeightAnimation(mapContainer, mapContainerH);
        mapAnimation.setDuration(100);

        Animation listAnimation = new HeightAnimation(shopList, 0);
        listAnimation.setDuration(100);

        mapContainer.startAnimation(mapAnimation);
        shopList.startAnimation(listAnimation);
    }

    /**
     * This reverses expandMap and showShopDetails. The map returns to 120 dp, the list gets the
     * rest of the root height, and the panel shrinks to zero.
     */
    private void hideShopDetails() {
        mapExpanded = false;
        int mapContainerH = ShopUtils.dpToPx(getActivity(), 120);
        int listViewH = rootView.getMeasuredHeight() - mapContainerH;
        Animation mapAnimation = new HeightAnimation(mapContainer, mapContainerH);
        mapAnimation.setDuration(100);
        Animation listAnimation = new HeightAnimation(shopList, listViewH);
        listAnimation.setDuration(100);
        Animation detailsAnimation = new HeightAnimation(cafeDetailsView, 0);
        detailsAnimation.setDuration(100);
        detailsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE after the shrink lets the next showShopDetails pass its visibility
                // check and animate the panel open again.
                cafeDetailsView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        mapContainer.startAnimation(mapAnimation);
        shopList.startAnimation(listAnimation);
        cafeDetailsView.startAnimation(detailsAnimation);
        // The overlay returns so that the next tap on the map expands it again.
        showMapClickView();
    }

    private void showMapClickView()
    {
        mapClickView.setVisibility(View.VISIBLE);
    }

    private void openRoute() {
        if (selectedShop == null)
            return;

        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale, so the
        // coordinates parse in the navigation URI.
        Uri uri = Uri.parse(String.format(Locale.ROOT, "google.navigation:q=%f,%f&mode=d", selectedShop.getLat(), selectedShop.getLng()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is limited to the Google Maps app package.
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, without placing the call. Nothing
     * happens when the SIM check fails or no shop is selected.
     */
    private void callShop()
    {
        if (!ShopUtils.isSimReady(getActivity()))
            return;

        if (selectedShop == null)
            return;

        String uri = String.format("tel:%s", ShopUtils.cleanPhone(selectedShop.getPhone()));
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * This does nothing until the markers exist; onMapReady retries with pendingShopId. Each
     * marker whose tag id matches gets a 200 ms camera move to zoom 14 and is then handled like a
     * pin tap.
     */
    public void selectShopById(String shopId)
    {
        if (markers == null)
            return;

        pendingShopId = null;

        for (Marker marker : markers)
        {
            ShopEntity shop = (ShopEntity) marker.getTag();

            if (shop.getIdString().equals(shopId)) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(shop.getLat(), shop.getLng()), 14), 200, null);
                onMarkerClick(marker);
            }
        }
    }

    /**
     * With a non-null location, every stored shop's distance is rewritten in one transaction. With
     * null, as onResume passes, no distances are written, but userLocation is cleared and the list
     * still reloads.
     */
    public void updateLocation(Location location)
    {
        userLocation = location;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ShopEntity> allShops = realm.where(ShopEntity.class).findAll();
        if (location != null)
        {
            realm.beginTransaction();

            for (ShopEntity shop : allShops)
                shop.updateDistance(userLocation);

            realm.commitTransaction();
        }
        realm.close();

        reloadShops();
    }

    /**
     * The list is cleared in place rather than replaced, so the adapter's reference stays valid.
     */
    public void reloadShops()
    {
        if (shops != null)
            shops.clear();
        else
            shops = new ArrayList<>();

        // The distance threshold only picks the order; every stored shop is always added. Example:
        // if every shop is 150000 from the user, none passes the filter and the list is ordered by
        // address.
        if (userLocation != null)
        {
            RealmQuery<ShopEntity> distanceQuery = Realm.getDefaultInstance().where(ShopEntity.class);
            distanceQuery.lessThan("distance", 100000);

            // Sort by distance when the distance filter matches any shop, otherwise by address
            if (distanceQuery.findAll().sort("distance").size() > 0)
                shops.addAll(Realm.getDefaultInstance().where(ShopEntity.class).findAll().sort("distance"));
            else
                shops.addAll(Realm.getDefaultInstance().where(ShopEntity.class).findAll().sort("uppercaseAddress"));
        }
        else
            shops.addAll(Realm.getDefaultInstance().where(ShopEntity.class).findAll().sort("uppercaseAddress"));

        // The adapter is null until setupList runs, so an earlier reload only fills the list.
        if (adapter != null) {
            adapter.location = userLocation;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocationFailed(int type) {
        // A failure is only logged, so the list keeps its last order, which is by address when no
        // location is known.
        Logger.info("onLocationFailed: %d", type);
    }

    @Override
    public com.yayandroid.locationmanager.configuration.LocationConfiguration getLocationConfiguration() {

        Logger.info("getLocationConfiguration");

        // The two strings are the prompt texts for the permission request and the GPS request.
        return com.yayandroid.locationmanager.configuration.Configurations
                .defaultConfiguration("Необходимо разрешение пользователя", "Можно включить GPS ?");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so the views used by setupList and the visibility call are
        // already bound.
        super.onActivityCreated(savedInstanceState);

        configureToolbar();
        setupList();

        needsCentering = true;
        cafeDetailsView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking starts before any view exists. onLocationChanged checks isAdded, and
        // centerMapOn waits for the map.
        startLocationTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shops, container, false);

        rootView = view.findViewById(R.id.rootView);
        mapContainer = view.findViewById(R.id.mapContainer);
        mapClickView = view.findViewById(R.id.mapClickView);
        shopList = view.findViewById(R.id.recyclerView);

        bindViews(view);

        // getMapAsync calls onMapReady later on the main thread, so map must not be used before
        // that.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.map, mapFragment);
        transaction.commit();
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.info("onLocationChanged: %s", location.toString());

        // Skipping detached states keeps the Realm writes and view updates from running while the
        // fragment is not attached.
        if (isAdded()) {
            updateLocation(location);
            centerMapOn(location);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setupMap();

        // A shop requested before the map was ready is selected now, with the map expanded first
        // as a list tap would do.
        if (pendingShopId != null) {
            expandMap();
            selectShopById(pendingShopId);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (selectedMarker != null) {
            selectedMarker.setZIndex(0);
            selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
        }

        selectedMarker = marker;
        selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_active));
        marker.setZIndex(1.0F);

        selectedShop = (ShopEntity) marker.getTag();

        showShopDetails(selectedShop);

        // Returning false lets the map also apply its default marker behaviour, moving the camera
        // to the marker and showing its info window.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null reloads the list without Realm writes, and it also clears userLocation
        // until the next fix arrives.
        updateLocation(null);
    }

    /**
     * Old pins are cleared only once markers exist. One pin is added per stored shop, and the new
     * list replaces the field after the loop.
     */
    public void refreshMarkers() {
        if (markers != null)
            map.clear();

        ArrayList<Marker> markers = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        for (ShopEntity shop : realm.where(ShopEntity.class).findAll())
        {
            LatLng latLng = new LatLng(shop.getLat(), shop.getLng());

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));

            Marker marker = map.addMarker(markerOptions);
            // The shop is copied out of Realm so the tag stays readable after realm.close() below.
            marker.setTag(realm.copyFromRealm(shop));
            markers.add(marker);
        }

        realm.close();
        this.markers = markers;
    }

    /**
     * Both the location and the map are needed. A fix that arrives before the map is ready is
     * applied when setupMap calls this, and only the first move happens because of needsCentering.
     */
    public void centerMapOn(Location location)
    {
        if (location == null)
            return;

        if (map == null)
            return;

        if (needsCentering) {
            needsCentering = false;
            userLocation = location;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 14));
        }
    }

    /**
     * Returning true means the press was used to collapse the expanded map. Returning false leaves
     * the press to the caller.
     */
    public boolean handleBackPressed()
    {
        if (mapExpanded) {
            hideShopDetails();
            return true;
        }

        return false;
    }
}
