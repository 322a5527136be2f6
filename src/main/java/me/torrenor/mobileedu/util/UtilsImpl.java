/*
 * Gathers device and environment queries behind IUtils. These cover the locale country, a language
 * tag built from LanguageUtils, the current time, foreground state, and manufacturer checks on
 * Build.MANUFACTURER. They also cover DNS resolution of a server host and a preview-tile height
 * computed from the configured screen width.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.os.Build;

import java.net.InetAddress;
import java.net.UnknownHostException;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.IUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.http.conn.util.InetAddressUtils;

@EBean
public class UtilsImpl implements IUtils {

    @RootContext
    Context context;

    @Bean(ConfigHandler.class)
    IConfig config;

    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;

    @Override
    public String getLocalCountry() {
        String cntry = context.getResources().getConfiguration().locale.getCountry();
        return cntry;
    }

    @Override
    public String getLanguage() {
        // For example, language "zh" and country "CN" give "zh_CN".
        return languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
    }

    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public boolean isAppBackground() {
        return !Utils.isAppForground(context);
    }

    @Override
    public String getServerIPByHost(String host) {
        // Stays null when the lookup fails or the address is wildcard, loopback, site-local or
        // link-local. It also stays null when the address text is not IPv4.
        String ip = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            String hostAddress = address.getHostAddress();
            if (!address.isAnyLocalAddress() && !address.isLoopbackAddress() && !address.isSiteLocalAddress() && !address.isLinkLocalAddress()) {
                Utils.debugFormat("Get server ip %s %s", host, address.getHostAddress());
                if (InetAddressUtils.isIPv4Address(hostAddress)) {
                    ip = hostAddress;
                }
            }
        } catch (UnknownHostException e) {
            // A failed lookup is only printed, and the method returns null.
            e.printStackTrace();
        }
        return ip;
    }

    @Override
    public boolean isHuaweiPhone() {
        // This is a case-insensitive match against a fixed manufacturer string, and a null
        // MANUFACTURER gives false.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public boolean isXiaomiPhone() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public int getVideoPreviewHeight() {
        // 6个为一行
        int screenWidth = config.getScreenWidth();
        int oneDp = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
        // Six tiles per row share the width left after seven one-dp gaps. With width 1080 px and a
        // one-dp size of 3 px, (1080 - 21) / 6 = 176 after integer division, and the height is 176
        // * 4 / 3 = 234.
        int width = (screenWidth - 7 * oneDp) / 6;
        int height = width * 4 / 3;
        return height;
    }
}
