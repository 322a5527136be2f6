/*
 * Answers questions about the device's connectivity from the active network that the system's
 * ConnectivityManager reports, reads the local IPv4 and Wi-Fi hardware addresses from the network
 * interfaces, and downloads a file into the local image cache. Each connectivity check asks for
 * the active network afresh, so answers follow the current state with no cached value;
 * isNetworkDown builds on isNetworkAvailable and is2GNetWork on getNetworkType. The download asks
 * the injected file handler where the file for a url belongs and writes there by way of a
 * temporary file.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.handwin.im.NetworkType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;

import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.util.interfaces.INetwork;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The device's connection as the system reports it.
 */
@EBean
public class NetworkUtils implements INetwork {

    @RootContext
    Context context;

    /**
     * Maps a download url to its local file path; the download writes only where this says.
     */
    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the result is null, which every caller below treats as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @Override
    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    @Override
    public boolean isNetworkDown() {
        return !isNetworkAvailable();
    }

    @Override
    public boolean isWifiAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean isMobileDataAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Wi-Fi, or the generation of the mobile network; unknown when not connected.
     */
    @Override
    public NetworkType getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // Any connected type other than mobile, such as Ethernet, is reported as Wi-Fi.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_WIFI;
        }
        // Example: a mobile connection with subtype HSPAP gives 3G and LTE gives 4G; a subtype not
        // listed here gives unknown even though the device is connected.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; null when none.
     */
    @Override
    public String getLocalIpAddress() {
        try {
            // Collections.list throws NullPointerException when getNetworkInterfaces returns null,
            // which the catch below turns into a null result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, and the first IPv4 address in enumeration order
                    // wins.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Utils.debug("getLocalIpAddress " + e);
        }
        return null;
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff"; null when it cannot be read.
     */
    @Override
    public String getMacAddress() {
        try {
            // Only the interface named wlan0 is read; a device whose Wi-Fi interface has another
            // name, or none at all, gets null.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte prints as two lower-case hex digits, negatives as unsigned: -1 gives
                // "ff", 10 gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return null;
        }
    }

    @Override
    public boolean is2GNetWork() {
        // Built on getNetworkType, so a disconnected device never counts as 2G.
        return getNetworkType() == NetworkType.NETWORK_2G;
    }

    /**
     * "WIFI", "MOBILE" ... as the system names the connection; "" when not connected.
     */
    @Override
    public String getConnectionTypeName() {
        NetworkInfo info = activeNetwork();
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    /**
     * Fetches imageHost + fileName into the image cache, where the image views look for that url.
     * A failed download leaves nothing behind.
     */
    @Override
    public void downloadFileFromURL(String imageHost, String fileName) {
        String url = imageHost + fileName;
        // The local path comes from the full url, so the same host and file name always land on
        // the same cache file.
        File target = new File(fileHandler.getLocalImageFilePath(url));
        // Writing to a sibling .tmp file first means the target only appears once the whole body
        // has been copied.
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 returns here before a file is opened, so nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Utils.debugFormat("downloadFileFromURL %s answered %d", url, connection.getResponseCode());
                return;
            }
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read gives -1 at the end of the stream, which stops the loop.
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                // The output is closed before the rename so the whole body has been flushed to the
                // file.
                os.close();
                is.close();
            }
            // If the rename fails the temporary copy is removed and the target is left as it was.
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } catch (IOException e) {
            Utils.debug("downloadFileFromURL " + url + " " + e.getMessage());
            temp.delete();
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success, error status and
                // exception alike.
                connection.disconnect();
            }
        }
    }
}
