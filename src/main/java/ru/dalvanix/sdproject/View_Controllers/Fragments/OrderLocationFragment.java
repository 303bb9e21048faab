/*
 * Tracks the customer's active delivery order on a map by polling the server every 5 seconds.
 * onResume reads the order number from OrderPrefs and starts the timer. onActivityCreated adds the
 * child map fragment, and onMapReady configures the map, polls once at once and starts the timer
 * as well; a second start does nothing while a timer exists. Each reply's status picks a layout: a
 * legend for cooking or delivered, or the header and map with an animated driver marker while on
 * the way. With no stored order the no-order legend appears. A delivered status clears the stored
 * id and stops polling, and onPause stops polling too.
 */
package ru.dalvanix.sdproject.View_Controllers.Fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

import ru.dalvanix.sdproject.Classes.LatLngInterpolator;
import ru.dalvanix.sdproject.Classes.API.OrderLocationResponse;
import ru.dalvanix.sdproject.R;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;
import app.net.api.OrderPrefs;
import app.net.api.ServerApi;
import app.net.api.ShopUtils;

public class OrderLocationFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Null until the first on-the-way reply that arrives after the map is ready; centerOnDriver
     * does nothing until then.
     */
    private Marker driverMarker;
    private GoogleMap googleMap;

    private String orderNumber;
    /**
     * Updated from every successful reply whatever its status; callDriver ignores it when null or
     * empty.
     */
    private String driverPhone;

    private ImageView legendImage;
    private TextView legendTitle;
    private TextView legendSubtitle;
    private Button callDriverButton;
    private ImageButton moveToCarButton;

    private View headerView;
    private TextView statusLabel;

    private View legendView;
    private View mapView;


    /**
     * Animates to zoom 16, closer than the initial zoom 10.
     */
    private void centerOnDriver () {
        if (driverMarker == null)
            return;

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(driverMarker.getPosition(), 16));
    }

    /**
     * Unlike the detail screens, this screen turns the up arrow off; the title comes from
     * R.string.tab_delivery.
     */
    private void setupToolbar () {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((TabBarActivity)getActivity()).toolbarTitle.setText(R.string.tab_delivery);
    }

    private void setupButtons () {

        moveToCarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                centerOnDriver();
            }
        });
        callDriverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callDriver();
            }
        });
    }

    /**
     * Turns off rotate gestures and the map toolbar, starts at a fixed point at zoom 10, and
     * enables the my-location layer only if a location permission is already granted.
     */
    private void setupMap () {

        GoogleMap map = googleMap;
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        LatLng cityLocation = new LatLng(51.533f, 46.034f);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(cityLocation, 10));

        int permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED ||
                permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * The first call places the marker without animation, and bearing is ignored there. Later
     * calls rotate the marker and then animate it from its current position. Anchor 0.5/0.5
     * centres the icon on the point, and flat keeps it lying on the map surface. Before the map is
     * ready nothing is placed; onMapReady polls again at once.
     */
    private void updateDriverMarker (double lat, double lng, Integer bearing) {

        if (driverMarker == null) {

            LatLng coords = new LatLng(lat, lng);

            if (googleMap == null)
                return;
            driverMarker = googleMap.addMarker(new MarkerOptions()
                    .position(coords)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.delivery_track))
                    .flat(true));

        } else {

            LatLng coords = new LatLng(lat, lng);
            // Rotation is set before the move begins, so the marker turns at once and then slides
            // to the new point.
            driverMarker.setRotation(bearing);

            animateMarker(driverMarker, coords);
        }
    }

    /**
     * Holds at most one Timer, and null means no polling; java.util.Timer runs its task on its own
     * background thread.
     */
    private Timer refreshTimer;

    private void startRefreshTimer () {

        if (refreshTimer == null)
        {
            refreshTimer = new Timer();

            // A delay of 0 fires a poll right away, then every 5000 ms at a fixed rate, so with
            // the poll in onMapReady two requests can go out almost together.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    refreshOrderLocation();
                }
            }, 0, 5000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and startRefreshTimer
     * creates a fresh one on the next resume; purge drops the cancelled tasks.
     */
    private void stopRefreshTimer () {

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * showDelivered, showCooking and showNoOrder all hide the header, the map and both map buttons
     * and show the legend; they differ only in image and text.
     */
    private void showDelivered () {

        headerView.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        legendView.setVisibility(View.VISIBLE);
        moveToCarButton.setVisibility(View.GONE);
        callDriverButton.setVisibility(View.GONE);

        legendImage.setImageResource(R.drawable.order_completed);
        legendTitle.setText(String.format("Заказ № %s доставлен", orderNumber));
        legendSubtitle.setText("Приятного аппетита.\nЖдём новых заказов.");
    }

    private void showCooking () {

        headerView.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        legendView.setVisibility(View.VISIBLE);
        moveToCarButton.setVisibility(View.GONE);
        callDriverButton.setVisibility(View.GONE);

        legendImage.setImageResource(R.drawable.order_cooking);
        legendTitle.setText(String.format("Заказ № %s готовится", orderNumber));
        legendSubtitle.setText("Сделайте заказ и наблюдайте за его статусом и курьером на карте.");
    }

    private void showNoOrder () {

        headerView.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        legendView.setVisibility(View.VISIBLE);
        moveToCarButton.setVisibility(View.GONE);
        callDriverButton.setVisibility(View.GONE);

        legendImage.setImageResource(R.drawable.order_empty);
        legendTitle.setText("Нет активного заказа");
        legendSubtitle.setText("Сделайте заказ и наблюдайте за его статусом и курьером на карте.");
    }

    /**
     * The reverse of the legend states: the header with the order number, the map and both buttons
     * are shown, and the legend is hidden.
     */
    private void showOnTheWay () {

        headerView.setVisibility(View.VISIBLE);
        statusLabel.setText(String.format("Заказ № %s в пути", orderNumber));

        mapView.setVisibility(View.VISIBLE);
        legendView.setVisibility(View.GONE);
        moveToCarButton.setVisibility(View.VISIBLE);
        callDriverButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onMapReady and from the timer thread. The no-order branch posts showNoOrder to
     * the main looper because views must be changed on the main thread.
     */
    private void refreshOrderLocation() {

        if (orderNumber == null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNoOrder();
                }
            });

            return;
        }

        ServerApi.loadOrderLocation(getActivity(), orderNumber, new ServerApi.OrderLocationCallback() {
            @Override
            public void onResult(OrderLocationResponse response, boolean success) {
                // A failed call, a null response or a null result is dropped and the current
                // layout stays.
                if (!success || response == null || response.result == null)
                    return;

                driverPhone = response.result.telephone;

                // status 4: courier is on the way, 5: order delivered, anything else: still being prepared
                int status = response.result.status;
                if (status == 4)
                {
                    showOnTheWay();
                    updateDriverMarker(response.result.lat, response.result.lng, response.result.bearing);
                }
                else if (status == 5)
                {
                    showDelivered();
                    // Clearing the stored id means the next onResume reads null, and the next poll
                    // shows the no-order legend.
                    OrderPrefs.setLocationId(getActivity(), null);

                    // Polling ends here, but orderNumber keeps its value until the next onResume
                    // rereads the prefs.
                    stopRefreshTimer();
                }
                else
                {
                    showCooking();
                }
            }
        });
    }

    private void setupMapFragment () {
        // The map fragment is placed in the R.id.map container, and getMapAsync calls onMapReady
        // later.
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.map, fragment);
        ft.commit();
        fragment.getMapAsync(this);
    }

    /**
     * Property.of binds to Marker's getPosition and setPosition. ofObject with a single target
     * starts from the marker's current position, and each frame's fraction goes through
     * LatLngInterpolator.LinearLatLngInterpolator. The 5000 ms duration equals the polling period,
     * so each slide runs until about when the next position arrives.
     */
    private void animateMarker(@NonNull final Marker marker, final LatLng toPosition) {

        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return new LatLngInterpolator.LinearLatLngInterpolator().interpolate(fraction, startValue, endValue);
            }
        };
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, toPosition);
        animator.setDuration(5000);
        animator.start();
    }

    private void callDriver () {

        // Does nothing without a driver phone from a reply, or when the SIM is not ready;
        // otherwise the cleaned number pre-fills the dialer.
        if (driverPhone == null || driverPhone.length() == 0)
            return;

        if (!ShopUtils.isSimReady(getActivity())) {
            return;
        }

        String phone = ShopUtils.cleanPhone(driverPhone);
        String url = String.format("tel:%s", phone);
        Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        setupButtons();
        // Runs after onCreateView, so the R.id.map container already exists when the map fragment
        // replaces into it.
        setupMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order_location, container, false);

        headerView = rootView.findViewById(R.id.headerView);
        statusLabel = (TextView)rootView.findViewById(R.id.statusLabel);
        ImageView statusImage = (ImageView)rootView.findViewById(R.id.statusImageView);

        legendView = rootView.findViewById(R.id.legendView);

        legendImage = (ImageView)rootView.findViewById(R.id.legendImageView);
        legendTitle = (TextView)rootView.findViewById(R.id.legendTitleLabel);
        legendSubtitle = (TextView)rootView.findViewById(R.id.legendSubtitleLabel);

        // The container that receives the map fragment; the show methods toggle it to switch
        // between map and legend.
        mapView = rootView.findViewById(R.id.map);

        moveToCarButton = (ImageButton)rootView.findViewById(R.id.moveToCarButton);
        callDriverButton = (Button)rootView.findViewById(R.id.callDriverButton);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before setupMap reads it. updateDriverMarker skips placing a marker until this is
        // set, which is why a poll runs immediately afterwards.
        this.googleMap = googleMap;

        setupMap();
        refreshOrderLocation();
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops polling while the screen is not in the foreground; onResume starts it again.
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so a newly placed or cleared order is picked up; null means no
        // order, which leads to the no-order legend.
        orderNumber = OrderPrefs.getLocationId(getActivity());

        startRefreshTimer();
    }
}
