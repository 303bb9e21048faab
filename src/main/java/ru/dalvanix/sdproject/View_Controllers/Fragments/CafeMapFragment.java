/*
 * Shows one shop on a map together with its name, address, hours, open or closed status and phone.
 * onCreate loads the ShopEntity matching the "cafeId" argument from the default Realm, and
 * onDestroy closes that Realm. onCreateView collects the labels and adds a child
 * SupportMapFragment; its onMapReady callback configures the map and places the shop marker.
 * onActivityCreated fills in the labels and wires the buttons. Tapping the phone row opens the
 * dialer, and the route button opens a navigation intent in a maps app.
 */
package ru.dalvanix.sdproject.View_Controllers.Fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Locale;

import ru.dalvanix.sdproject.Classes.BaseFragment;
import ru.dalvanix.sdproject.Database.ShopEntity;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import app.net.api.ShopUtils;

public class CafeMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Argument value matched against ShopEntity.idString in onCreate.
     */
    private String cafeId;

    private GoogleMap map;
    /**
     * The last marker added; when non-null the map already has a marker, so showCafeMarker clears
     * the map before adding another.
     */
    private Marker marker;

    private ShopEntity cafe;
    private Realm realm;

    private TextView nameLabel;
    private TextView addressLabel;
    private TextView statusLabel;
    private TextView workTimeLabel;
    private TextView phoneLabel;

    private ImageButton routeButton;
    private View phoneContainer;

    /**
     * Locale.ROOT keeps '.' as the decimal separator for %f, so coordinates 51.5 and 46.0 always
     * format as "q=51.500000,46.000000". setPackage limits the intent to that single maps app.
     */
    private void openRouteInMaps () {

        String url = String.format(Locale.ROOT, "google.navigation:q=%f,%f&mode=d", cafe.getLat(), cafe.getLng());
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    private void dialCafePhone () {

        // Returns quietly when ShopUtils reports the SIM not ready; otherwise the cleaned number
        // pre-fills the dialer.
        if (!ShopUtils.isSimReady(getActivity())) {
            return;
        }

        String phone = ShopUtils.cleanPhone(cafe.getPhone());
        String url = String.format("tel:%s", phone);
        Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the action bar with an up arrow and a fixed title.
     */
    private void setupToolbar () {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TabBarActivity)getActivity()).toolbarTitle.setText("Карта");
    }

    /**
     * Runs only from onMapReady, so map is set. The camera first jumps to a fixed point at zoom
     * 10, and showCafeMarker then moves it to the shop at zoom 14, so the shop view is what
     * remains. The my-location layer is enabled only if fine or coarse location is already
     * granted; no permission is requested here.
     */
    private void setupMap () {

        map.getUiSettings().setRotateGesturesEnabled(false);

        // The float literals are widened to double by the LatLng constructor.
        LatLng cityLocation = new LatLng(51.32f, 46.2f);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(cityLocation, 10));

        showCafeMarker();

        int permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED ||
                permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Runs from onActivityCreated, after onCreateView has assigned every label, and needs a
     * non-null cafe.
     */
    private void bindDetails () {

        nameLabel.setText(cafe.getTitle());
        addressLabel.setText(cafe.getAddress());
        workTimeLabel.setText(ShopUtils.shopWorkHours(cafe));
        phoneLabel.setText(cafe.getPhone());

        // The text and the colour both come from this one isOpen value, so they always agree.
        boolean isOpen = ShopUtils.isShopOpenNow(cafe);
        statusLabel.setText(isOpen ? "ОТКРЫТО" : "ЗАКРЫТО");
        statusLabel.setTextColor(ContextCompat.getColor(getActivity(), isOpen ? R.color.status_open : R.color.status_close));

        phoneContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialCafePhone();
            }
        });

        routeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRouteInMaps();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        bindDetails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The arguments must carry "cafeId"; findFirst returns null when no shop matches, and
        // bindDetails and the marker code read cafe directly.
        cafeId = getArguments().getString("cafeId");
        realm = Realm.getDefaultInstance();
        RealmQuery<ShopEntity> query = realm.where(ShopEntity.class);
        query.equalTo("idString", cafeId);
        cafe = query.findFirst();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cafe_map, container, false);

        View mapContainer = rootView.findViewById(R.id.mapContainer);
        ViewGroup cafeDetailsView = (ViewGroup)rootView.findViewById(R.id.cafeDetailsView);

        nameLabel = (TextView)rootView.findViewById(R.id.nameLabel);
        addressLabel = (TextView)rootView.findViewById(R.id.addressLabel);
        statusLabel = (TextView)rootView.findViewById(R.id.statusLabel);
        workTimeLabel = (TextView)rootView.findViewById(R.id.workTimeLabel);
        phoneLabel = (TextView)rootView.findViewById(R.id.phoneLabel);

        phoneContainer = rootView.findViewById(R.id.phoneContainerView);
        routeButton = (ImageButton)rootView.findViewById(R.id.routeButton);

        // The map fragment goes into the R.id.map container inside this layout. getMapAsync calls
        // onMapReady later, so setupMap and bindDetails may run in either order; they touch
        // separate views.
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.map, fragment);
        ft.commit();
        fragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before setupMap, because both setupMap and showCafeMarker read the field.
        map = googleMap;
        setupMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
            {
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * map.clear removes every marker, not only the tracked one. The new marker's tag is a detached
     * copyFromRealm copy, so it stays readable after the Realm closes.
     */
    public void showCafeMarker () {

        if (marker != null)
            map.clear();

        LatLng latLng = new LatLng(cafe.getLat(), cafe.getLng());

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));

        Marker m = map.addMarker(markerOptions);
        m.setTag(realm.copyFromRealm(cafe));
        marker = m;

        LatLng cafeLocation = new LatLng(cafe.getLat(), cafe.getLng());
        // Zoom 14 is closer than the zoom 10 that setupMap starts from.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(cafeLocation, 14));
    }
}
