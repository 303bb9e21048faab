// Stand-in for the location library's LocationBaseFragment: gets one fix from Android's LocationManager.
package com.yayandroid.locationmanager.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.constants.FailType;

/**
 * getLocation() reports, on the main thread after the current call, the last known location of
 * the first enabled provider (gps, then network), or else the next fix that provider gives.
 * Without a location permission it reports FailType.PERMISSION_DENIED, with no enabled provider
 * FailType.NETWORK_NOT_AVAILABLE.
 */
public abstract class LocationBaseFragment extends Fragment {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationListener updateListener;

    public abstract LocationConfiguration getLocationConfiguration();

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed(int type);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, as the library does; its messages are for prompts this stand-in never shows.
        getLocationConfiguration();
        locationManager = (LocationManager) requireContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    protected void getLocation() {
        if (locationManager == null)
            throw new IllegalStateException("getLocation is called before onCreate");

        Context context = requireContext();
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Reports failure at once, while the library asks the user for the permission as its
        // configuration says.
        if (!permitted) {
            reportFailure(FailType.PERMISSION_DENIED);
            return;
        }

        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider))
                continue;

            // Takes any last known fix whatever its age or accuracy, while the library checks
            // these against its configuration.
            final Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLocationChanged(lastKnown);
                    }
                });
            } else {
                requestSingleUpdate(provider);
            }
            return;
        }

        // Fails at once, while the library can first ask the user to turn GPS on.
        reportFailure(FailType.NETWORK_NOT_AVAILABLE);
    }

    private void requestSingleUpdate(String provider) {
        removeUpdates();
        updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                removeUpdates();
                LocationBaseFragment.this.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Waits with no time limit, while the library gives up after its configured wait and
        // reports a timeout.
        locationManager.requestLocationUpdates(provider, 0L, 0f, updateListener, Looper.getMainLooper());
    }

    private void removeUpdates() {
        if (updateListener != null) {
            locationManager.removeUpdates(updateListener);
            updateListener = null;
        }
    }

    private void reportFailure(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLocationFailed(type);
            }
        });
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        removeUpdates();
        super.onDestroy();
    }
}
