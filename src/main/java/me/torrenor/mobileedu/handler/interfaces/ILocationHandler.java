/*
 * Pairs start and stop calls for finding location; neither returns a result.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface ILocationHandler {

    void startFindLocation();

    void stopFindLocation();
}
