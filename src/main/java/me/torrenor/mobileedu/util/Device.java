/*
 * Reads device, SIM, network and app package details for the rest of the app. Values come from the
 * telephony and Wi-Fi system services, Build constants, the package manager, and a shell read of
 * the wlan0 MAC address. Most getters catch their failure and return a default ("", -1 or null)
 * instead of throwing. The screen-size helpers take the Activity as a parameter instead of using
 * the injected context.
 */
package me.torrenor.mobileedu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import me.torrenor.mobileedu.util.interfaces.IDevice;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class Device implements IDevice {
    
    /**
     * Two WifiManager fields are injected with the same service. The methods shown read only
     * wifiManager.
     */
    @SystemService
    WifiManager mWifiManager;
    @SystemService
    WifiManager wifiManager;
    
    /**
     * Likewise, each method shown reads tm, not mTelephonyManager.
     */
    @SystemService
    TelephonyManager mTelephonyManager;
    @SystemService
    TelephonyManager tm;
    
    @RootContext
    Context mContext;
    
    @Override
    public String getIMSI() {
        // A caught failure returns "". The service itself may still return null when no SIM is
        // present.
        String imsi = "";
        try {
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            Utils.debug(e.toString());
        }
        return imsi;
    }
    
    /**
     * Falls back to the wlan0 MAC address when no device id is available.
     */
    @Override
    public String getIMEI() {
        // Unlike the other telephony getters, an exception here is not caught.
        String imei = tm.getDeviceId();
        if (imei == null) {
            imei = getMacAddress();
        }
        return imei;
    }
    
    public String getMacAddress() {
        String macSerial = null;
        String str = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            // Reads the interface's address file by running cat. Only the first line is kept,
            // trimmed. null means the read failed or produced no output.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            
            // Exits after the first non-null line. If the first read returns null, the loop ends
            // at once.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            // 赋予默认值
            Utils.debug("getMacAddress : " + ex.toString());
        } finally {
            // The finally block closes the reader and destroys the child process on both the
            // success path and the failure path.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }


    @Override
    public String getMNC() {
        String mnc = "";
        try {
            // The operator string is the 3-digit MCC followed by the MNC, so "46000" gives "00".
            // An empty or short string throws here, and the method then returns "".
            mnc = tm.getNetworkOperator().substring(3);
        } catch (Exception e) {
            Utils.debug(e.toString());
        }
        return mnc;
    }

    @Override
    public String getPhoneNumber() {
        String phone = "";
        try {
            phone = tm.getLine1Number();
        } catch (Exception e) {
            Utils.debug(e.toString());
        }
        return phone;
    }
    
    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceDevice() {
        return Build.DEVICE;
    }

    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public int getVersionCode() {
        // -1 means the package lookup failed.
        int versionCode = -1;
        PackageManager pm;
        try {
            pm = mContext.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.debug("getVersionCode : " + e.toString());
        }
        return versionCode;
    }

    @Override
    public String getVersionName() {
        String versionName = "";
        PackageManager pm;
        try {
            pm = mContext.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.debug("getVersionName : " + e.toString());
        }
        return versionName;
    }

    @Override
    public String getIpAddress() {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return intToIp(wifiInfo.getIpAddress());
    }

    private String intToIp(int i) {   
          return (i & 0xFF ) + "." +((i >> 8 ) & 0xFF) + "." +((i >> 16 ) & 0xFF) 
          + "." +(i >> 24 & 0xFF) ;
      }

    @Override
    public int getWidthMaxDp(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts pixels to dp at 160 dpi per dp, using integer division. For example, 1080 px at
        // 480 dpi gives 360.
        int wMaxDP = dm.widthPixels * 160 / dm.densityDpi;
        return wMaxDP;
    }

    @Override
    public int getHeightMaxDp(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int hMaxDP = dm.heightPixels * 160 / dm.densityDpi;
        return hMaxDP;
    }
}
