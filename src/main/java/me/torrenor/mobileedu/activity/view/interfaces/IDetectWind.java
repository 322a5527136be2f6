/*
 * Receives wind readings as a single integer value per callback.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IDetectWind {
    void onWind(int value);
}
