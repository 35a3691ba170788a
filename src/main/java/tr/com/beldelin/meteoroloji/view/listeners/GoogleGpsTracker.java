package tr.com.beldelin.meteoroloji.view.listeners;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Helper class that implements google's geolocation API.
 * Uses Fused Location Provider
 *
 */
public class GoogleGpsTracker {
    /**
     * client used for getting location data
     */
    private FusedLocationProviderClient mClient;
    /**
     * calling activity's context
     */
    private final Context mContext;
    /**
     * location callback registered for location updates
     */
    private LocationCallback callback;

    /**
     * Constructor
     * @param context caller activity's context
     */
    public GoogleGpsTracker(Context context) {
        this.mContext = context;
        // The client is created up front, but the stop methods set it to null, so each getLocation
        // variant creates it again when needed.
        mClient = LocationServices.getFusedLocationProviderClient(this.mContext);
    }

    /**
     * Gets the last known location
     * @param onCompleteListener code to execute when location is returned
     * @return returns false if permissions are not granted
     */
    public boolean getLastKnownLocation(OnCompleteListener<Location> onCompleteListener) {
        // Without the permission the listener is never attached and never called, so the caller
        // must handle the false return. The task can complete with a null location when none is
        // cached.
        if (checkLocationPermission()) {
            if (mClient == null)
                mClient = LocationServices.getFusedLocationProviderClient(this.mContext);
            Task<Location> task = mClient.getLastLocation();
            task.addOnCompleteListener(onCompleteListener);
            return true;
        }
        return false;
    }


    /**
     * Checks if one of the location providers are enabled
     * @return returns true if permission exists and at least one of the location providers(gps, cell etc.) are enabled
     */
    public boolean getLocationAvailability() {
        // Permission is checked before either provider is queried; without it the result is false
        // even if providers are on.
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        if(!checkLocationPermission()) {
            return false;
        }

        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;

        // Each provider is queried in its own try, so a failure on one still lets the other count.
        // A failed query counts as disabled.
        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Starts the location retrieval service with given callback code
     * @param callback Callback code to execute in each location update
     * @return returns false if permissions are not granted
     */
    public boolean getLocation(LocationCallback callback) {
        // Only one callback is tracked, so an earlier one is removed before the new one is
        // registered. That removal also clears mClient, which is why it is recreated below.
        if(this.callback != null){
            stopUsingGPS();
        }
        // Izin kontrolu
        if(checkLocationPermission()) {
            if (mClient == null)
                mClient = LocationServices.getFusedLocationProviderClient(this.mContext);
            this.callback = callback;
            // Updates are delivered through the calling thread's looper. The default request gives
            // at most one fix, and none if nothing arrives within 15 s.
            mClient.requestLocationUpdates(createLocationRequest(), callback, Looper.myLooper());
            return true;
        }
        return false;
    }

    /**
     * Starts the location retrieval service with given callback code
     * @param callback Callback code to execute in each location update
     * @param request request object that provides accuracy and location request details
     * @return returns false if permissions are not granted
     */
    public boolean getLocation(LocationCallback callback, LocationRequest request) {
        if(this.callback != null){
            stopUsingGPS();
        }
        // Izin kontrolu
        if(checkLocationPermission()) {
            if (mClient == null)
                mClient = LocationServices.getFusedLocationProviderClient(this.mContext);
            this.callback = callback;
            // The caller's request is used as is, so the single-update and 15 s defaults of
            // createLocationRequest do not apply.
            mClient.requestLocationUpdates(request, callback, Looper.myLooper());
            return true;
        }
        return false;
    }

    /**
     * Starts the location retrieval service with given callback code. This service can be used through
     * an application's broadcast receiver
     * @param context context used to create the location client if needed
     * @param intent activity that will be executed from broadcast receiver
     * @return returns false if permissions are not granted
     */
    public boolean getLocation(Context context, PendingIntent intent) {
        // Updates tied to the same PendingIntent are removed first, which also clears mClient. If
        // mClient is already null, the exception is caught and printed inside stopUsingGPS.
        stopUsingGPS(intent);
        // Izin kontrolu
        if(checkLocationPermission()) {
            // The client is built from the given context, not from mContext.
            if (mClient == null)
                mClient = LocationServices.getFusedLocationProviderClient(context);
            // No looper is needed, because results arrive through the PendingIntent.
            mClient.requestLocationUpdates(createLocationRequest(), intent);
            return true;
        }
        return false;
    }

    /**
     * Starts the location retrieval service with given callback code. This service can be used through
     * an application's broadcast receiver
     * @param intent activity that will be executed from broadcast receiver
     * @param request request object that provides accuracy and location request details
     * @return returns false if permissions are not granted
     */
    public boolean getLocation(PendingIntent intent, LocationRequest request) {
        stopUsingGPS(intent);
        // Izin kontrolu
        if(checkLocationPermission()) {
            if (mClient == null)
                mClient = LocationServices.getFusedLocationProviderClient(this.mContext);
            mClient.requestLocationUpdates(request, intent);
            return true;
        }
        return false;
    }

    /**
     * Stops the location retrieval service
     * @throws SecurityException Raised if asked without right permission
     */
    public void stopUsingGPS() throws SecurityException{
        try {
            // Does nothing unless a callback was registered through this tracker. Clearing mClient
            // makes the next getLocation obtain a fresh client.
            if (mClient != null && callback != null) {
                mClient.removeLocationUpdates(callback);
                callback = null;
                mClient = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops the location retrieval service
     * @param intent activity's intent that started this service
     * @throws SecurityException Raised if asked without right permission
     */
    public void stopUsingGPS(PendingIntent intent) throws SecurityException{
        try {
            // Runs even if no updates were requested for this intent; any exception is only
            // printed.
            if (mClient == null)
                mClient = LocationServices.getFusedLocationProviderClient(this.mContext);
            mClient.removeLocationUpdates(intent);
            mClient = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates LocationRequest object with default values
     * @return request object that provides accuracy and location request details
     */
    private LocationRequest createLocationRequest() {
        // With one update and a 15000 ms expiry, the callback fires at most once per request and
        // not at all if no fix comes within 15 s.
        LocationRequest mLocationRequest = new LocationRequest();
        //single update
        mLocationRequest.setNumUpdates(1);
        //for expiring location service request
        mLocationRequest.setExpirationDuration(15000);
        //setting priority of request to high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * Checks for location permission
     * @return returns true if location permission is granted
     */
    public boolean checkLocationPermission() {
        // Runtime permissions exist only from API 23 (M). Below that, or with a null context, the
        // method returns true. Only fine location is checked, so a coarse-only grant returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext != null)
            return !(this.mContext.checkSelfPermission(Manifest
                    .permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED);
        else
            return true;
    }

    /**
     * Generates an alert to open location services settings
     */
    public void showSettingsAlert() {
        // mContext must be able to host a window, such as an Activity, for show() to succeed.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this.mContext, R.style.PrimaryColorProgressBarTheme));

        // Setting Dialog Title
        alertDialog.setTitle(mContext.getResources().getString(R.string.location_services_disabled));

        alertDialog
                .setMessage(mContext.getResources().getString(R.string.enable_location_services_2));

        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.settings), new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // This opens the system location settings. Nothing is rechecked when the
                        // user comes back.
                        mContext.startActivity(intent);
                    }
                });
        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only closes the dialog.
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

}
