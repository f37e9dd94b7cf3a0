/*
 * Gives callers a device position by seeding latitude and longitude from a cached fix in the
 * constructor and then letting one-shot listeners overwrite the same two fields when fresh fixes
 * arrive. The getters return whatever those fields hold at the moment of the call. A read right
 * after construction sees the cached fix or 0, 0, and a later read may see a newer fix.
 * canGetLocation reflects only whether a provider was enabled, not whether any fix was obtained.
 * showSettingsAlert needs mContext to be able to show a dialog and start an activity.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import mo.gov.consumer.cc_certifiedshop.R;

/**
 * Device position from the last known GPS fix, else the network one, read at construction, then
 * from a fresh fix that each enabled provider is asked for once. Without a fix (or without
 * permission) the position stays 0, 0.
 */
public class GPSTracker {

    /**
     * Kept only for showSettingsAlert, which builds its dialog, reads its strings and starts the
     * settings screen from this context.
     */
    private Context mContext;
    /**
     * Fixed in the constructor and never updated afterwards, so switching a provider on later does
     * not change it.
     */
    private boolean canGetLocation = false;
    /**
     * Written by the constructor and later by the listeners in requestFix; they stay 0 until some
     * fix is read.
     */
    private double latitude, longitude;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True even if the permission check below fails, so a true value does not promise a
        // non-zero position.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        try {
            Location location = null;
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // Network is only the fallback for the cached fix: a GPS fix, when present, wins and
            // the network cache is not read.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            // Both providers are asked when both are enabled; whichever fix arrives last is the
            // one left in the fields.
            if (isGPSEnabled) {
                requestFix(locationManager, LocationManager.GPS_PROVIDER);
            }
            if (isNetworkEnabled) {
                requestFix(locationManager, LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // A missing location permission ends the whole block here, so neither the cached read
            // nor any fresh request that follows runs.
            e.printStackTrace();
        }
    }

    // A single update: the listener is dropped once its fix has come.
    private void requestFix(LocationManager locationManager, String provider) {
        // The null looper makes the callback run on the looper of the thread that built this
        // object, so the fields are updated there.
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            // Abstract before API 30, so they are written out for older devices.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, null);
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the location settings when neither provider is on.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.MSG_GPS_OFF))
                .setPositiveButton(mContext.getResources().getString(R.string.L_SETTING), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings screen; the user comes back without
                        // any result being read here.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.BTN_CAN), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
