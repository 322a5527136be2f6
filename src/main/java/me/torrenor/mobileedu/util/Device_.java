/*
 * Creates a new Device on each getInstance_ call and fills its fields from the given context. It
 * looks up the "wifi" and "phone" system services twice each, once for each pair of fields. rebind
 * swaps in another context and repeats the lookups.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Device_
    extends Device
{

    private Context context_;
    private Object view_;

    private Device_(Context context, Object view) {
        context_ = context;
        view_ = view;
        // Injection runs during construction, so every returned instance has its services set.
        init_();
    }

    private void init_() {
        mWifiManager = (WifiManager) context_.getSystemService("wifi");
        wifiManager = (WifiManager) context_.getSystemService("wifi");
        mTelephonyManager = (TelephonyManager) context_.getSystemService("phone");
        tm = (TelephonyManager) context_.getSystemService("phone");
        mContext = context_;
    }

    /**
     * Replaces the context and looks up all services again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static Device_ getInstance_(Context context, Object view) {
        return new Device_(context, view);
    }

    public static Device_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
