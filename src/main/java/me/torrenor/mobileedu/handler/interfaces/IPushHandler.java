/*
 * Declares push setup and start, plus token updates with or without a Url and tms string.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IPushHandler {

    void initPushProvider();

    void startPushService();

    void updateToken();

    void updateToken(String Url, String tms);

}
