package brirorio.helpermax.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import brirorio.wvp.messages40.LocationData;

/**
 * Follows the device position through the system location service (GPS and network providers)
 * and hands each fix, as the WVP LocationData message, to the {@link LocationCallback}.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";

    /** Shortest time between two fixes from one provider. */
    private static final long MIN_TIME_MILLIS = 5000;
    /** LocationData.coordinateSource: position from the GPS provider. */
    private static final int SOURCE_GPS = 1;
    /** LocationData.coordinateSource: position from any other provider (network). */
    private static final int SOURCE_NETWORK = 2;

    public interface LocationCallback {
        void onLocationChanged(LocationData locationData);
    }

    private static LocationManager sInstance;

    private android.location.LocationManager mSystemManager;
    private LocationCallback mLocationCallback;
    private boolean mStarted;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationCallback callback = mLocationCallback;
            if (callback == null || location == null) {
                return;
            }
            LocationData data = new LocationData();
            data.longitude = location.getLongitude();
            data.latitude = location.getLatitude();
            data.elevation = location.getAltitude();
            data.coordinateMode = 0;
            data.coordinateSource = android.location.LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? SOURCE_GPS : SOURCE_NETWORK;
            data.timestamp = location.getTime();
            if (AppComm.loginSettings != null) {
                data.senderID = AppComm.loginSettings.userID;
            }
            callback.onLocationChanged(data);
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

    private LocationManager(Context context) {
        mSystemManager = (android.location.LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager(context);
        }
        return sInstance;
    }

    public void setmLocationCallback(LocationCallback locationCallback) {
        mLocationCallback = locationCallback;
    }

    /**
     * Starts listening on every enabled provider among GPS and network; calling it while
     * started does nothing. Without the location permission nothing is reported.
     */
    @SuppressLint("MissingPermission")
    public synchronized void startLocation() {
        if (mStarted || mSystemManager == null) {
            return;
        }
        String[] providers = {android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                if (mSystemManager.isProviderEnabled(provider)) {
                    mSystemManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, 0, mListener, Looper.getMainLooper());
                    mStarted = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtil.e(TAG, "provider " + provider + " unavailable: " + e.getMessage());
            }
        }
    }

    public synchronized void stopLocation() {
        if (mSystemManager != null) {
            mSystemManager.removeUpdates(mListener);
        }
        mStarted = false;
    }

    /** Stops and forgets the callback and the instance; getInstance makes a new one. */
    public synchronized void destroyLocation() {
        stopLocation();
        mLocationCallback = null;
        synchronized (LocationManager.class) {
            sInstance = null;
        }
    }
}
