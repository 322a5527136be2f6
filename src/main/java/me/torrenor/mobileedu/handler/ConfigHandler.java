/*
 * Reads and writes account, session, device and server settings. Each getter and setter pair maps
 * onto one key, either of an injected preference class or of a private file opened in afterInject.
 * Nothing is cached here, so each call reads or writes the stored value at that moment. The push
 * getters work out the provider from Build.MANUFACTURER and pick the matching token slot.
 * afterInject also stores the display size for the screen getters.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.PushSP_;
import me.torrenor.mobileedu.sp.RegisterInfoSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SettingSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The account and session settings, read from and written to the same preferences that the rest
 * of the app uses (SessionSP, LastSessionSP, UserInfoSP, ...). Values no other class reads are
 * kept in the "ConfigHandler" preference file.
 */
@EBean
public class ConfigHandler implements IConfig {

    /**
     * The file for values kept only by this class; it is opened in afterInject.
     */
    private static final String PREFS_NAME = "ConfigHandler";

    @RootContext
    Context context;
    @Pref
    SessionSP_ sessionSp;
    @Pref
    LastSessionSP_ lastSessionSp;
    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    UniversalSP_ universalSp;
    @Pref
    RegisterInfoSP_ registerInfoSp;
    @Pref
    PhoneSP_ phoneSp;
    @Pref
    ScreenSP_ screenSp;
    @Pref
    SettingSP_ settingSp;
    @Pref
    CostumSP_ costumSp;
    @Pref
    PushSP_ pushSp;

    /**
     * Set in afterInject, so every method that reads or writes it needs afterInject to have run
     * first.
     */
    private SharedPreferences prefs;

    /**
     * Records the screen size in ScreenSP, where the screens read it.
     */
    @AfterInject
    void afterInject() {
        // Must come before any use of prefs; MODE_PRIVATE keeps the file to this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Written on every injection, so the stored size follows the display metrics at that
        // moment. For example, a 1080x2340 screen held in portrait stores width 1080 and height
        // 2340; in landscape the two are swapped. apply writes in the background and reports no
        // failure.
        screenSp.edit().width().put(metrics.widthPixels).height().put(metrics.heightPixels).apply();
    }

    @Override
    public void setLastSessionId(String sessionId) {
        // Kept apart from sessionSp: setSessionId writes the current session, and this method
        // writes the last one.
        lastSessionSp.session().put(sessionId);
    }

    @Override
    public String getLastSession() {
        return lastSessionSp.session().get();
    }

    @Override
    public String getSessionId() {
        return sessionSp.session().get();
    }

    @Override
    public void setSessionId(String sessionId) {
        sessionSp.session().put(sessionId);
    }

    @Override
    public void setMobile(String number) {
        userInfoSp.mobile().put(number);
    }

    @Override
    public String getMobile() {
        // Defaults for the UserInfoSP values come from UserInfoSP_, not from this class.
        return userInfoSp.mobile().get();
    }

    @Override
    public void setPhoneCode(String phoneCode) {
        userInfoSp.phoneCode().put(phoneCode);
    }

    @Override
    public String getPhoneCode() {
        return userInfoSp.phoneCode().get();
    }

    @Override
    public void setNickname(String nickname) {
        userInfoSp.nickname().put(nickname);
    }

    @Override
    public String getNickname() {
        return userInfoSp.nickname().get();
    }

    @Override
    public void setSex(int sex) {
        userInfoSp.sex().put(sex);
    }

    @Override
    public int getSex() {
        return userInfoSp.sex().get();
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        userInfoSp.avatarUrl().put(avatarUrl);
    }

    @Override
    public void setSignature(String signature) {
        userInfoSp.signature().put(signature);
    }

    @Override
    public String getSignature() {
        return userInfoSp.signature().get();
    }

    @Override
    public void setMainServer(String mainServer) {
        // apply queues the disk write, but SharedPreferences updates its in-memory copy at once,
        // so a getMainServer straight after sees the new value.
        prefs.edit().putString("mainServer", mainServer).apply();
    }

    @Override
    public String getMainServer() {
        // Returns an empty string when no server has been stored.
        return prefs.getString("mainServer", "");
    }

    @Override
    public void setBackServer(String backServer) {
        prefs.edit().putString("backServer", backServer).apply();
    }

    @Override
    public String getBackServer() {
        return prefs.getString("backServer", "");
    }

    @Override
    public String getAvatarUrl() {
        return userInfoSp.avatarUrl().get();
    }

    @Override
    public String getUid() {
        return userInfoSp.uid().get();
    }

    @Override
    public void setUid(String uid) {
        userInfoSp.uid().put(uid);
    }

    @Override
    public int getCpuCapacity() {
        // Read-only here; this class never writes the CPU capacity.
        return phoneSp.cpuCapacity().get();
    }

    @Override
    public void setPublicKey(String publicKey) {
        userInfoSp.publicKey().put(publicKey);
    }

    @Override
    public String getPublicKey() {
        return userInfoSp.publicKey().get();
    }

    @Override
    public void setPrivateKey(String privateKey) {
        userInfoSp.privateKey().put(privateKey);
    }

    @Override
    public String getPrivateKey() {
        return userInfoSp.privateKey().get();
    }

    /**
     * True until the user has opened the PPT mode once from its guide cover.
     */
    @Override
    public boolean getPPTGuideCoverTip() {
        // Defaults to true when nothing is stored.
        return prefs.getBoolean("pptGuideCoverTip", true);
    }

    @Override
    public void setPPTGuideCoverTip(boolean flag) {
        prefs.edit().putBoolean("pptGuideCoverTip", flag).apply();
    }

    @Override
    public void hasLoginSuccess(boolean isSuccess) {
        universalSp.hasLogoinSuccess().put(isSuccess);
    }

    @Override
    public String getSystemContactVersion() {
        // Empty until a version has been stored; the value is kept as the string passed in.
        return prefs.getString("systemContactVersion", "");
    }

    @Override
    public void setSystemContactVersion(String time) {
        prefs.edit().putString("systemContactVersion", time).apply();
    }

    @Override
    public int getScreenWidth() {
        // Reads what afterInject stored, that is, the size at the last injection, not a fresh
        // measurement.
        return screenSp.width().get();
    }

    @Override
    public int getScreenHeight() {
        return screenSp.height().get();
    }

    @Override
    public String getTorreNorId() {
        return userInfoSp.torrenorID().get();
    }

    @Override
    public void setTorreNorId(String torreNorId) {
        userInfoSp.torrenorID().put(torreNorId);
    }

    @Override
    public boolean isTorreNorIdChanged() {
        return userInfoSp.torrenorIDChanged().get();
    }

    @Override
    public void setTorreNorIdChanged(boolean isTorreNorIdChanged) {
        userInfoSp.torrenorIDChanged().put(isTorreNorIdChanged);
    }

    @Override
    public boolean isAvatarChanged() {
        return userInfoSp.isAvatarChanged().get();
    }

    @Override
    public void setAvatarChanged(boolean isAvatarChanged) {
        userInfoSp.isAvatarChanged().put(isAvatarChanged);
    }

    /**
     * The id of the newest message taken from the server; offline messages are asked for after it.
     */
    @Override
    public long getLastMessageId() {
        // Defaults to 0 when nothing has been stored.
        return prefs.getLong("lastMessageId", 0L);
    }

    @Override
    public void setLastMessageId(long lastMessageId) {
        prefs.edit().putLong("lastMessageId", lastMessageId).apply();
    }

    @Override
    public boolean isServerContactLoaded() {
        // Defaults to false when nothing has been stored.
        return prefs.getBoolean("serverContactLoaded", false);
    }

    @Override
    public void setServerContactLoaded(boolean isServerContactLoaded) {
        prefs.edit().putBoolean("serverContactLoaded", isServerContactLoaded).apply();
    }

    @Override
    public String getRegisterMobile() {
        // The registration number and country code live in RegisterInfoSP, apart from the
        // account's mobile and phoneCode in UserInfoSP.
        return registerInfoSp.phone().get();
    }

    @Override
    public void setRegisterMobile(String mobile) {
        registerInfoSp.phone().put(mobile);
    }

    @Override
    public String getRegisterPhoneCode() {
        return registerInfoSp.countryCode().get();
    }

    @Override
    public void setRegisterPhoneCode(String phoneCode) {
        registerInfoSp.countryCode().put(phoneCode);
    }

    /**
     * True until the device contacts have been uploaded once, so the first upload sends them all.
     */
    @Override
    public boolean isNeedToRefreshLocal() {
        return prefs.getBoolean("needToRefreshLocal", true);
    }

    @Override
    public void setNeedToRefreshLocal(boolean isNeedToRefreshLocal) {
        prefs.edit().putBoolean("needToRefreshLocal", isNeedToRefreshLocal).apply();
    }

    /**
     * The token that this device's push service stored in its PushSP slot.
     */
    @Override
    public String getPushToken() {
        // The switch keys on getPushProvider, so the slot follows Build.MANUFACTURER. A device
        // reporting "HONOR" gives "6", and the Huawei slot is read. Any maker other than Huawei,
        // Honor or Xiaomi falls to the default, and the Google slot is read.
        switch (getPushProvider()) {
            case "6":
                return pushSp.huawei().get();
            case "7":
                return pushSp.xiaomi().get();
            default:
                return pushSp.google().get();
        }
    }

    @Override
    public void setTokenUploaded(boolean uploaded) {
        prefs.edit().putBoolean("tokenUploaded", uploaded).apply();
    }

    /**
     * The PushServiceFactory key of this device's push service: "6" Huawei, "7" Xiaomi, else "1"
     * Google.
     */
    @Override
    public String getPushProvider() {
        // A null MANUFACTURER is treated as empty and ends up as "1".
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        // Matches the whole name, ignoring case, unlike the substring test in BadgeHandler:
        // "Huawei" gives "6", but a maker name that only contains huawei gives "1".
        if (maker.equalsIgnoreCase("huawei") || maker.equalsIgnoreCase("honor")) {
            return "6";
        }
        if (maker.equalsIgnoreCase("xiaomi")) {
            return "7";
        }
        return "1";
    }

    @Override
    public void setRecommandTimestamp(long timestamp) {
        prefs.edit().putLong("recommandTimestamp", timestamp).apply();
    }

    @Override
    public void saveAnalaticsUploadTime(long timestamp) {
        // Stored in SettingSP, not in this class's file.
        settingSp.analyticsDatasUploadTime().put(timestamp);
    }

    /**
     * The costume (role) the user has chosen.
     */
    @Override
    public String dbProject() {
        return costumSp.dbProject().get();
    }
}
