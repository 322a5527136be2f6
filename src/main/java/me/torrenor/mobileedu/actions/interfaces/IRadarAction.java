/*
 * Declares entering, keeping alive and leaving a radar location.
 */
package me.torrenor.mobileedu.actions.interfaces;

public interface IRadarAction {

    void enterRadarLocation(double lat, double lng);

    /**
     * Takes lng before lat, the reverse of enterRadarLocation's order.
     */
    void keepRadarLoationAlive(double lng, double lat);

    void exitRadarLocation();

}
