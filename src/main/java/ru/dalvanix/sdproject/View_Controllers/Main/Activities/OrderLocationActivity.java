/*
 * Tracks a delivery order on a map. Once the map fragment delivers its map, the activity asks the
 * server for the order's status and position right away and then every five seconds on a Timer.
 * Each response sets the status text and chooses between the map and a legend message. Only status
 * 4 shows the map: the first status-4 response adds a flat car marker, and later ones rotate it
 * and animate it to the new position. Any other status clears the map and drops the marker, so the
 * next status 4 creates a new one. Polling stops in onDestroy.
 */
package ru.dalvanix.sdproject.View_Controllers.Main.Activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Property;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.net.api.ServerApi;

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

import ru.dalvanix.sdproject.Classes.API.OrderLocationResponse;
import ru.dalvanix.sdproject.Classes.API.OrderLocationResultInfo;
import ru.dalvanix.sdproject.Classes.LatLngInterpolator;
import ru.dalvanix.sdproject.R;

public class OrderLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    //UI vars
    private TextView statusLabel;
    private TextView legendLabel;
    private View mapView;
    private View mapButtonsView;
    private ImageButton moveToCarButton;

    //vars
    private String orderId;
    private GoogleMap map;
    private Marker carMarker;
    private Timer timer;

    //maps
    private void setupMapFragment() {

        // The map fragment is created in code and placed in the R.id.map container. getMapAsync
        // delivers the map to onMapReady on this activity, and all work that needs the map starts
        // from there.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.map, mapFragment);
        transaction.commit();

        mapFragment.getMapAsync(this);
    }

    private void animateMarker(final Marker marker, final LatLng toPosition) {

        // Lets ObjectAnimator tween a LatLng: for each animation fraction it returns a point
        // between start and end using LatLngInterpolator's linear variant.
        TypeEvaluator typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return new LatLngInterpolator.LinearLatLngInterpolator().interpolate(fraction,startValue,endValue);
            }
        };

        // Property.of reaches the marker's position through its getPosition and setPosition
        // methods, and the animation runs from the current position to toPosition. Its 5000 ms
        // duration equals the polling period, so each move takes about as long as the gap between
        // updates.
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(marker, Property.of(Marker.class, LatLng.class, "position"), typeEvaluator, toPosition);
        final int duration = 5000;
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    //additional methods
    private String statusText(int status) {

        // Statuses 1, 2 and 8 share the same processing label, while 4 and 5 have their own
        // labels. Any other code returns an empty string, which blanks the status label.
        String res = "";

        switch (status) {
            case 8:
                res = "Обработка заказа";
                break;
            case 1:
                res = "Обработка заказа";
                break;

            case 2:
                res = "Обработка заказа";
                break;

            case 4:
                res = "Заказ в пути";
                break;

            case 5:
                res = "Заказ доставлен";
                break;
        }

        return res;
    }

    private void centerOnCar() {

        // No marker exists until a status-4 response has added one, so the button does nothing
        // before then or after a later status clears it.
        if (carMarker == null) {
            return;
        }

        // Zoom 16 is a close street-level view, compared with the starting zoom of 10 used in
        // setupMap.
        float zoom = 16;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(carMarker.getPosition(), zoom));
    }

    //vars setups
    private void readOrderId() {
        orderId = getIntent().getStringExtra("orderId");
    }

    //settups
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void setupButtons() {

        moveToCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerOnCar();
            }
        });
    }

    private void setupMap() {

        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        // The camera starts at this fixed point at zoom 10. After that it moves only when the user
        // pans or when centerOnCar runs; position updates do not move it.
        LatLng startPosition = new LatLng(51.533f, 46.034f);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 10));

        boolean hasLocationPermission = true;

        // The my-location layer needs either fine or coarse location permission; without both, it
        // stays off. This code does not request either permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = false;
        }

        if (hasLocationPermission) {
            map.setMyLocationEnabled(true);
        }
    }

    private void showCar(double lat, double lng, Integer rotation) {

        // The first call places the marker at once, without rotation or animation. Later calls set
        // the bearing and then animate from the marker's current position.
        if (carMarker == null) {

            LatLng position = new LatLng(lat, lng);

            // The icon is anchored at its centre and drawn flat, so it lies on the map and turns
            // with the rotation set on updates.
            carMarker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.delivery_track))
                    .flat(true));
        } else {

            LatLng position = new LatLng(lat, lng);

            // rotation is the Integer bearing from the server response, applied before the move
            // animation starts.
            carMarker.setRotation(rotation.intValue());
            animateMarker(carMarker, position);
        }
    }

    //timer methods
    private void startTracking() {

        timer = new Timer();
        // The first run has no delay and later runs come every 5000 ms at a fixed rate. Together
        // with the direct call in onMapReady, this sends two requests right at startup.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                requestOrderLocation();
            }
        }, 0, 5000);
    }

    private void stopTracking() {

        // Does nothing when no timer is running, for example if the map never became ready. cancel
        // stops future runs, and purge removes the cancelled task from the timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    //server methods
    private void requestOrderLocation() {

        ServerApi.loadOrderLocation(this, orderId, new ServerApi.OrderLocationCallback() {
            @Override
            public void onResult(OrderLocationResponse response, boolean success) {

                // A failed request hides the map and its buttons, shows an error status and shows
                // the default legend.
                if (!success) {

                    statusLabel.setText("Ошибка получения статуса заказа");
                    mapView.setVisibility(View.GONE);
                    mapButtonsView.setVisibility(View.GONE);

                    String legend = "После поступления заказа к водителю здесь появится карта с позицией заказа";
                    legendLabel.setText(legend);
                    legendLabel.setVisibility(View.VISIBLE);

                } else {

                    String statusLabelText = statusText(response.result.status);
                    statusLabel.setText(statusLabelText);

                    String legend = "После поступления заказа к водителю здесь появится карта с позицией заказа";

                    boolean showCarPosition = false;

                    // Status 4 is the only value that shows the map, its buttons and the
                    // centre-on-car button. Every other status shows the legend instead.
                    if (response.result.status == 4) {
                        showCarPosition = true;
                    }

                    mapView.setVisibility(showCarPosition ? View.VISIBLE : View.GONE);
                    mapButtonsView.setVisibility(showCarPosition ? View.VISIBLE : View.GONE);

                    legendLabel.setVisibility(showCarPosition ? View.GONE : View.VISIBLE);
                    moveToCarButton.setVisibility(showCarPosition ? View.VISIBLE : View.GONE);

                    // Status 5 replaces the default legend with a delivered message. The map stays
                    // hidden, as it does for every status except 4.
                    if (response.result.status == 5) {
                        legend = "Заказ доставлен.\nПриятного аппетита.";
                    }

                    legendLabel.setText(legend);

                    if (showCarPosition) {

                        OrderLocationResultInfo info = response.result;
                        // Coordinates and bearing come from the same result object as the status.
                        showCar(info.lat, info.lng, info.bearing);
                    } else {
                        // Removes the car marker from the map whenever the car is not being shown;
                        // the next status 4 places a new one.
                        map.clear();
                        carMarker = null;
                    }
                }
            }
        });
    }

    //standart hook
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_location);

        statusLabel = findViewById(R.id.statusLabel);
        legendLabel = findViewById(R.id.legendLabel);
        mapView = findViewById(R.id.map);
        mapButtonsView = findViewById(R.id.mapButtonsView);
        moveToCarButton = findViewById(R.id.moveToCarButton);

        setupToolbar();
        setupButtons();
        setupMapFragment();
        // orderId is first used by the request made from onMapReady, which runs only after the map
        // has been delivered.
        readOrderId();
    }

    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_location_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the polling timer so no further location requests are scheduled after the screen
        // is destroyed.
        stopTracking();
    }

    //maps
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // map must be set before setupMap and the first request, because both use it.
        map = googleMap;

        setupMap();

        requestOrderLocation();

        // Starting the timer only here means nothing is polled until the map is available.
        startTracking();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close menu item ends tracking by finishing the activity, and onDestroy then stops
        // the timer.
        if (id == R.id.id_close) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
