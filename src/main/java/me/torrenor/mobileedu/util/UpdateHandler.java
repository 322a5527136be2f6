/*
 * Decides whether the app should update by comparing a remote ApkVersion with the installed
 * version name. getRemoteVersion resolves a host name and turns the address string into an
 * ApkVersion through ApkVersion.getByIp. checkUpdate then applies ordered checks: OS code, main
 * version, a once-a-day throttle kept in UpdateSP_, sub version, and the ignored-version choice
 * tested in shouldUpdate. A larger remote main version forces an update without any throttling.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import java.net.InetAddress;

import me.torrenor.mobileedu.constant.UpdateType;
import me.torrenor.mobileedu.model.ApkVersion;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.sp.UpdateSP_;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IUpdate;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean()
public class UpdateHandler implements IUpdate {

    @Pref
    UpdateSP_ updateSp;

    @Bean(value = NetHandler.class, invocationHandler = NetHandlerRetryInvocationHandler.class)
    INetHandler netHandler;

    @RootContext
    Context context;

    @Bean(Device.class)
    IDevice device;

    @Override
    public UpdateType checkUpdate(ApkVersion apkVersion, boolean force) {
        long now = System.currentTimeMillis();
        // Example: local main 2 with remote main 3 gives FORCE. With equal main versions, a newer
        // remote sub version, the throttle passed and the version not ignored, the result is
        // NORMAL.
        ApkVersion local = ApkVersion.getByVersion(device.getVersionName());

        if (apkVersion == null) {
            Utils.debug("CheckUpdate remote is null");
            return UpdateType.NONE;
        }

        // 1.android
        if (apkVersion.getOs() != 1) {
            // Only OS code 1 is accepted; any other code ends the check.
            Utils.debug("CheckUpdate OS type not equal");
            return UpdateType.NONE;
        }

        // 2.remote main version bigger, force update
        if (apkVersion.getMain() > local.getMain()) {
            Utils.debug("CheckUpdate Force update");
            return UpdateType.FORCE;
        } else if (apkVersion.getMain() < local.getMain()) { // cannot be smaller
            Utils.debug("CheckUpdate version too big.");
            return UpdateType.NONE;
        }

        // 3.today, not update
        if (!force && !timeExpire()) {
        	// Reached only when force is false and no more than a day has passed. The stored time
        	// is left alone, so the day window is not restarted.
        	Utils.debug("CheckUpdate time Expired");
            return UpdateType.NONE;
        }

        // record update time
        updateSp.lastUpdateTime().put(now);

        // 4.sub version after local
        if (apkVersion.getSubVersion() > local.getSubVersion()) {

            // 5.should update
            if (force || shouldUpdate(apkVersion.getFullVersion())) {
                // By this point the check time has already been stored, so even a NONE result
                // restarts the one-day window.
                Utils.debug("CheckUpdate should update");
                return UpdateType.NORMAL;
            }
        }

        // e.else
        Utils.debug("CheckUpdate no update");
        // Also the result when the remote sub version is not newer than the local one.
        return UpdateType.NONE;
    }

    /**
     * update time expire, one day.
     */
    private boolean timeExpire() {
        long now = System.currentTimeMillis();
        long lastUpdateTime = updateSp.lastUpdateTime().get();
        // A day is 86,400,000 ms, and the time counts as expired only when strictly more than that
        // has passed since the stored time.
        return now - lastUpdateTime > 24 * 60 * 60 * 1000;
    }

    /**
     * get remote version info.
     */
    @Override
    public ApkVersion getRemoteVersion() {
        // Any failure in the lookup or in parsing is swallowed and null is returned, and
        // checkUpdate treats null as NONE.
        ApkVersion remote = null;

        try {
            // the version is encoded in the address the update host resolves to
            InetAddress address = InetAddress.getByName("apk-update.example");
            String strIp = address.getHostAddress();
            remote = ApkVersion.getByIp(strIp);
        } catch (Exception ex) {
        }

        return remote;
    }

    /**
     * should update.
     */
    @Override
    public boolean shouldUpdate(String version) {
        // Returns false only when the stored version string equals this one and the stored option
        // is 2. A different version, or any other option, gives true.
        if (version.equals(updateSp.version().get()) && updateSp.option().get() == 2) {
        	Utils.debug("ignore this version");
            return false;
        }

        Utils.debug("should check version");
        return true;
    }
}
