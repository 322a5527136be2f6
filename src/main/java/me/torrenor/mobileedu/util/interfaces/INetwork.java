/*
 * Declares network queries: availability, Wi-Fi or mobile data, type, 2G check, local IP and MAC
 * addresses, plus a file download by host and file name.
 */
package me.torrenor.mobileedu.util.interfaces;

import com.handwin.im.NetworkType;

public interface INetwork {

    /**
     * isNetworkDown is declared separately, so it need not be the plain negation of this method.
     */
    public boolean isNetworkAvailable();

    public boolean isNetworkDown();

    public boolean isWifiAvailable();

    public boolean isMobileDataAvailable();

    public NetworkType getNetworkType();

    public String getLocalIpAddress();

    public String getMacAddress();

    public boolean is2GNetWork();

    public String getConnectionTypeName();

    public void downloadFileFromURL(String imageHost, String fileName);
}
