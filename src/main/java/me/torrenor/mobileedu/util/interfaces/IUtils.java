/*
 * Declares device queries: locale, current time, background state, a host's server IP, phone make
 * and video preview height.
 */
package me.torrenor.mobileedu.util.interfaces;

public interface IUtils {

    String getLocalCountry();

    String getLanguage();

    long getCurrentTime();

    boolean isAppBackground();

    String getServerIPByHost(String host);

    boolean isHuaweiPhone();

    boolean isXiaomiPhone();

    int getVideoPreviewHeight();
}
