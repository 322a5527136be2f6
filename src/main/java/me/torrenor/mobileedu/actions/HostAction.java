package me.torrenor.mobileedu.actions;

import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.actions.interfaces.IHost;
import me.torrenor.mobileedu.constant.Constant;

import org.androidannotations.annotations.EBean;

/**
 * The server the app talks to: the {url} base of every REST call. The addresses come from the
 * setting {@link #PROPERTY_SERVER}, a comma-separated list of bases (for instance
 * "http://127.0.0.1:8080"), main server first; switchHost moves to the next one after a failed
 * call. The host name of the current base is resolved and its IP address cached, and the base is
 * then called by that IP (NetHandler sends the Host header itself).
 */
@EBean(scope = EBean.Scope.Singleton)
public class HostAction implements IHost {
    public static final String PROPERTY_SERVER = "mobileedu.server";
    private static final String TAG = "HostAction";

    private int current;
    private boolean http;
    private boolean cacheSuccess = true;
    private final Map<String, String> hostIps = new HashMap<>();

    private String[] servers() {
        String setting = System.getProperty(PROPERTY_SERVER, "");
        return TextUtils.isEmpty(setting) ? new String[0] : setting.split(",");
    }

    private synchronized String currentServer() {
        String[] servers = servers();
        if (servers.length == 0) {
            return "";
        }
        String server = servers[current % servers.length].trim();
        return http && server.startsWith("https://") ? "http://" + server.substring("https://".length()) : server;
    }

    @Override
    public void cacheHostIP() {
        String server = currentServer();
        try {
            String host = URI.create(server).getHost();
            String ip = InetAddress.getByName(host).getHostAddress();
            synchronized (this) {
                hostIps.put(host, ip);
                cacheSuccess = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot resolve " + server + ": " + e);
            synchronized (this) {
                cacheSuccess = false;
            }
        }
    }

    @Override
    public synchronized void switchHost() {
        current = (current + 1) % Math.max(1, servers().length);
    }

    @Override
    public synchronized void changeToHttp() {
        http = true;
    }

    @Override
    public String getHostUrl() {
        String server = currentServer();
        try {
            String host = URI.create(server).getHost();
            String ip;
            synchronized (this) {
                ip = host == null ? null : hostIps.get(host);
            }
            return ip == null ? server : server.replaceFirst("//" + Pattern.quote(host), "//" + ip);
        } catch (IllegalArgumentException e) {
            return server;
        }
    }

    /**
     * The main or the backup file server that /api/server/addr gave (Constant), else the REST
     * server.
     */
    @Override
    public String getUploadUrl(boolean useMainServer) {
        String main = Constant.SERVER_URL_TORRENOR_UPLOAD;
        String back = Constant.SERVER_URL_TORRENOR_UPLOAD_BACK;
        if (!useMainServer && !TextUtils.isEmpty(back)) {
            return back;
        }
        return TextUtils.isEmpty(main) ? getHostUrl() : main;
    }

    @Override
    public synchronized boolean cacheIpSuccess() {
        return cacheSuccess;
    }
}
