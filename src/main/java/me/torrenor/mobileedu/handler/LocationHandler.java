/*
 * Gathers the device position from the platform location providers, from stored preferences and
 * from an IP lookup, and rebroadcasts each position inside the app. Every fix from the listener
 * and every reply passed to responseOfGetLocation is first written to LocationSP_ and then
 * broadcast, so the stored pair matches what was last sent. startFindLocation must run before any
 * fixes arrive, and stopFindLocation unregisters the listener from every provider it was added to.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobileedu.actions.SystemActions;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.handler.interfaces.ILocationHandler;
import me.torrenor.mobileedu.sp.LocationSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Singleton that publishes positions as a local broadcast "me.torrenor.mobilecg_location_change"
 * with double extras "lat" and "lon".
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocationHandler implements ILocationHandler {

    @Pref
    LocationSP_              locationSp;

    @SystemService
    LocationManager          locationManager;

    @Bean(SystemActions.class)
    ISystemActions           systemAction;

    @RootContext
    Context                  context;

    /**
     * Hold the most recent coordinates; startFindLocation reloads both from preferences, and each
     * listener fix rewrites them.
     */
    private double           lat = 0;

    private double           lon = 0;

    /**
     * Set only from getLastKnownLocation in startFindLocation, where it may be null; the listener
     * parameter of the same name shadows it.
     */
    private Location         location;

    private LocationListener locationListener = new LocationListener() {

                                                  @Override
                                                  public void onStatusChanged(String provider, int status,
                                                          Bundle extras) {
                                                      Utils.debug("Location onStatusChanged : "
                                                              + provider + ", " + status + ", "
                                                              + extras.toString());
                                                  }

                                                  @Override
                                                  public void onProviderEnabled(String provider) {
                                                      Utils.debug("Location onProviderEnabled : "
                                                              + provider);
                                                  }

                                                  @Override
                                                  public void onProviderDisabled(String provider) {
                                                      Utils.debug("Location onProviderDisabled : "
                                                              + provider);
                                                  }

                                                  // The parameter shadows the location field, so only
                                                  // lat and lon change here. Saving comes before the
                                                  // broadcast, and apply() updates the in-memory
                                                  // preferences at once, so a receiver that reads
                                                  // LocationSP_ sees the new pair.
                                                  @Override
                                                  public void onLocationChanged(Location location) {
                                                      // 更新当前的位置
                                                      lat = location.getLatitude();
                                                      lon = location.getLongitude();
                                                      Utils.debug("Location onLocationChanged : "
                                                              + lat + ", " + lon);
                                                      Utils.debug("Location : "
                                                              + location.getProvider() + ", "
                                                              + location.getAccuracy());

                                                      // 保存位置到SP中
                                                      saveLocationIntoSP(lat, lon, "");
                                                      notifyLocaitionChange(lat, lon);
                                                  }
                                              };

    /**
     * Registers the passive, network and GPS providers with 0 ms and 0 m limits, so every fix is
     * delivered. An exception from one provider is only logged and does not stop the others, and
     * the steps after the try still run. The last known location is kept in a field but is not
     * broadcast.
     */
    @Override
    public void startFindLocation() {
        try {
            requestUpdates(LocationManager.PASSIVE_PROVIDER);
            requestUpdates(LocationManager.NETWORK_PROVIDER);
            requestUpdates(LocationManager.GPS_PROVIDER);
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception e) {
            Utils.debug("requestLocationUpdates error : " + e.getMessage());
            e.printStackTrace();
        }

        // Preferences store floats, so these values keep only about seven significant digits of
        // the doubles that were saved.
        lat = locationSp.lat().get();
        lon = locationSp.lon().get();

        // A coordinate of exactly zero on either axis skips the broadcast, so a stored point on
        // the equator or the prime meridian is treated as no data.
        if (lat != 0 && lon != 0) {
            // 优先获取SP中的位置数据
            Utils.debug("getLocationFrom SP : " + lat + ", " + lon);
            notifyLocaitionChange(lat, lon);
        }

        // Runs whether or not a stored position was broadcast.
        getLocationByIP();
    }

    /**
     * Every provider registers the same locationListener, so the single removeUpdates call in
     * stopFindLocation undoes all three registrations.
     */
    private void requestUpdates(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        } catch (Exception e) {
            Utils.debug("requestLocationUpdates error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers registered in this process for that
     * action get the coordinates; nothing is persisted here.
     */
    private void notifyLocaitionChange(double lat, double lon) {
        Utils.debug("notifyLocaitionChange : " + lat + ", " + lon);
        Intent intent = new Intent("me.torrenor.mobilecg_location_change");
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Narrows both coordinates to float before storing; both callers in this class pass an empty
     * address.
     */
    private void saveLocationIntoSP(double lat, double lon, String address) {
        locationSp.edit().lat().put((float) lat).lon().put((float) lon).address().put(address)
                .apply();
    }

    private void getLocationByIP() {
        systemAction.getLocation();
    }

    /**
     * Treats a position supplied from outside like a listener fix: it is stored, then broadcast,
     * with no check for zero coordinates.
     */
    @ViewInterfaceMethod
    public void responseOfGetLocation(double lat, double lon) {
        Utils.debug("responseOfGetLocation : " + lat + ", " + lon);
        saveLocationIntoSP(lat, lon, "");
        notifyLocaitionChange(lat, lon);
    }

    /**
     * Removes the listener from every provider it was registered with; the fields and stored
     * preferences keep their last values.
     */
    @Override
    public void stopFindLocation() {
        locationManager.removeUpdates(locationListener);
    }
}
