/*
 * Runs system-level client tasks and reports results to the view callbacks. These tasks include
 * grading CPU capability, checking for app updates, refreshing the server lists and logging in to
 * the TCP server. They also cover account, nickname and score requests, avatar upload, permission
 * and media config fetches, and locale and version reporting. Most public methods are @Background,
 * so they run off the UI thread; uploadAvatar instead runs on the caller's thread. The shared
 * preferences are the shared state: serverSp holds the file and TCP server lists as JSON array
 * strings, written by doGetServerUrl and read by readFileServerConfig and doLoginToTcpServer.
 * checkConfigUpdate, readConfig and delayToGetMediaConfig form a retry loop bounded by the count
 * field. Wherever a result code is checked, only 2000 counts as success.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.handwin.im.HttpUploadListener;
import com.palmwin.proxy.JsonProxy;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.constant.Constant;
import me.torrenor.mobileedu.constant.UpdateType;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.PhoneHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IPhoneHandler;
import me.torrenor.mobileedu.model.ApkVersion;
import me.torrenor.mobileedu.model.FileResult;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.AvailableServerResult;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.net.protocol.CGExclusiveFunctionResult;
import me.torrenor.mobileedu.net.protocol.DeviceTraversingResult;
import me.torrenor.mobileedu.net.protocol.IsExistAccountResult;
import me.torrenor.mobileedu.net.protocol.LocationResult;
import me.torrenor.mobileedu.net.protocol.MediaLibConfig;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UpdateSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.VersionSP_;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.UpdateHandler;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.IUpdate;
import me.torrenor.mobileedu.util.interfaces.IUtils;
import me.torrenor.mobileedu.viewinterfaces.ISystemView;
import me.torrenor.mobileedu.viewinterfaces.ISystemVoipSettingView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class SystemActions implements ISystemActions {
    @SuppressWarnings("unused")
    @Pref
    SessionSP_ sessionSp;
    @SuppressWarnings("unused")
    @Pref
    UserInfoSP_ userInfoSp;
    @SuppressWarnings("unused")
    @Pref
    ServerSP_ serverSp;
    @SuppressWarnings("unused")
    @Pref
    PhoneSP_ phoneSp;
    @SuppressWarnings("unused")
    @Pref
    UpdateSP_ updateSp;
    @Pref
    SystemSP_ systemSp;
    @Pref
    FaceBeautySP_ faceBeautySp;
    @Pref
    VersionSP_ versionSp;
    @Pref
    LangSP_ langSP;

    @Bean(PhoneHandler.class)
    IPhoneHandler phoneHandler;
    @Bean(UpdateHandler.class)
    IUpdate updateHandler;
    @Bean(Device.class)
    IDevice device;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(FileUtils.class)
    IFile fileUtils;
    @Bean(ImageUtils.class)
    ImageUtils imageUtils;
    @Bean
    IMService imService;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    @Bean(UtilsImpl.class)
    IUtils utils;
    @RootContext
    Context context;

    @ViewInterface
    ISystemView view;
    @ViewInterface
    ISystemVoipSettingView voipView;

    @App
    MainApp app;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(CameraHandler.class)
    ICamera camerHandler;

    // 读配置失败重试次数
    private int count = 0;

    /**
     * Grades the device CPU and, on first run, uses the grade to pick the face beauty default.
     */
    @Background
    public void phoneCapacity() {
        Utils.debug("CPU current level:" + phoneSp.cpuCapacity().get());

        // 一天取一次cpu能力的检查，当前不生效，每次都重新读取
        if (!phoneSp.local().get() && System.currentTimeMillis() < phoneSp.lastUpdate().get() + 86400000L) {
        }
        // Only levels 0 to 5 are accepted. These are stored together with local=false and the
        // current time in a single edit.
        int level = phoneHandler.getCpuCapacity();
        if (level >= 0 && level <= 5) {
            phoneSp.edit().cpuCapacity().put(level).local().put(false).lastUpdate().put(System.currentTimeMillis())
                    .apply();
        } else {
            // For an out-of-range level, the local fallback is used only when the local flag is
            // already set. Otherwise the previously stored level stays unchanged.
            if (phoneSp.local().get()) {
                level = phoneHandler.getLocalCpuCapacity();
                Utils.debug("CPU level from local :" + level);
                phoneSp.cpuCapacity().put(level);
            }
        }
        Utils.debug("CPU level:" + phoneSp.cpuCapacity().get());
        // Runs once, while isDefault is true. Face beauty is enabled when the stored level is at
        // least 3: for example, level 4 turns it on and level 2 leaves it off.
        if (faceBeautySp.isDefault().get()) {
            faceBeautySp.isDefault().put(false);
            faceBeautySp.enable().put(phoneSp.cpuCapacity().get() >= 3);
        }

    }

    @Background
    public void update(boolean isManual, String clsFullName) {
        ApkVersion apkVersion = updateHandler.getRemoteVersion();
        UpdateType type = updateHandler.checkUpdate(apkVersion, isManual);
        // Every update type other than NONE is collapsed to NORMAL, so the view never sees any
        // other non-NONE type.
        if (type != UpdateType.NONE) {
            type = UpdateType.NORMAL;
        }
        // clsFullName is handed back unchanged so the view can tell which caller asked.
        view.updateResp(type, apkVersion, clsFullName);
    }

    @Background
    public void updateSave(int option, String version) {
        Utils.debug("save option");
        // Stores the chosen option and its version together in one edit.
        updateSp.edit().option().put(option).version().put(version).apply();
    }

    @Background
    public void deleteFile(String url) {
        // Nothing happens for a url that Utils.isNull rejects, or for a path with no existing
        // file; fileUtils does the deletion.
        if (!Utils.isNull(url)) {
            File f = new File(url);
            if (f.exists()) {
                fileUtils.deleteFile(url);
            }
        }
    }

    @Background
    public void doGetServerUrl(String langCountry, String regionCode) {
        // When this returns null, the method does nothing at all: no lists are saved, no file
        // server is read and no login happens.
        AvailableServerResult getForAvailableServersResult = netHandler.getForAvailableServersResult();
        if (getForAvailableServersResult != null) {
            JSONArray array_file = null;
            JSONArray array_tcp = null;
            if (getForAvailableServersResult.fileServers != null
                    && (getForAvailableServersResult.fileServers == null || getForAvailableServersResult.fileServers.length != 0)) {
                // A non-empty server array is used directly. For example, fileServers {"a","b"}
                // becomes the JSON array ["a","b"].
                array_file = new JSONArray(Arrays.asList(getForAvailableServersResult.fileServers));
            } else {
                try {
                    // A missing or empty list from the server falls back to the string saved last
                    // time. If that string fails to parse, array_file stays null.
                    array_file = new JSONArray(serverSp.serverFile().get());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (getForAvailableServersResult.tcpServers != null
                    && (getForAvailableServersResult.tcpServers == null || getForAvailableServersResult.tcpServers.length != 0)) {
                array_tcp = new JSONArray(Arrays.asList(getForAvailableServersResult.tcpServers));
            } else {  //  not return  or  return 0 value
                try {
                    array_tcp = new JSONArray(serverSp.serverTcp().get());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both lists are written together, along with an update time, and only when both are
            // available. This keeps the saved file and TCP lists from the same refresh.
            if (array_file != null && array_tcp != null) {
                serverSp.edit().serverFile().put(array_file.toString()).serverTcp().put(array_tcp.toString())
                        .updateTime().put(System.currentTimeMillis()).apply();

            }

            // These run even when nothing was saved above, so they use whatever lists serverSp
            // currently holds.
            readFileServerConfig();
            doLoginToTcpServer(langCountry, regionCode);
        }
    }

    @Background
    public void readFileServerConfig() {
        JSONArray array_file = null;
        try {
            // The first entry becomes the main upload URL and the second, if present, the backup.
            // For example, ["u1","u2","u3"] gives main u1 and backup u2, and u3 is ignored. An
            // empty array leaves both constants as they were.
            array_file = new JSONArray(serverSp.serverFile().get());
            if (array_file != null && array_file.length() > 0) {
                Constant.SERVER_URL_TORRENOR_UPLOAD = array_file.getString(0);
                if (array_file.length() > 1) {
                    Constant.SERVER_URL_TORRENOR_UPLOAD_BACK = array_file.getString(1);
                }
                Utils.debugFormat("FileServer main:%s,back:%s", Constant.SERVER_URL_TORRENOR_UPLOAD, Constant.SERVER_URL_TORRENOR_UPLOAD_BACK);
            }
        } catch (JSONException e) {
        }

    }

    @Override
    @Background
    public void loginToTcpServer(String langCountry, String regionCode) {
        // Background entry point to the same login that doGetServerUrl performs after refreshing
        // the lists.
        doLoginToTcpServer(langCountry, regionCode);
    }

    /**
     * 检查该账号是否已注册
     *
     * @param accountId
     */
    @Background
    public void isExistAccountId(String accountId) {
        IsExistAccountResult result = netHandler.postIsExistAccount(accountId);
        // The view gets two flags. A null result gives (false, true), isExist equal to 1 gives
        // (true, true), and any other isExist gives (true, false).
        if (result == null) {
            view.isExistAccountIdResp(false, true);
        } else if (result.getIsExist() == 1) {
            view.isExistAccountIdResp(true, true);
        } else {
            view.isExistAccountIdResp(true, false);
        }
        Utils.debug("debug:IsExistAccountResult = " + result);
    }

    /**
     * 获取特有功能的列表
     */
    @Background
    public void getExclusiveFunctionList() {

        // Both the device model and the version name must pass Utils.isNull. A null result or a
        // code other than 2000 produces no view callback at all.
        if (!Utils.isNull(device.getDeviceModel()) && !Utils.isNull(device.getVersionName())) {
            CGExclusiveFunctionResult result = netHandler.getExclusiveFunctionList(device.getDeviceModel(), device.getVersionName());
            if (result != null && result.getResultCode() == 2000) {
                view.getExclusiveFunctionListResp(result);
            }
        }

    }

    /**
     * 更新用户昵称
     *
     * @param accountId
     */
    @Background
    public void postUpdateAccountNickname(String accountId, String nickName) {

        BaseResult result = netHandler.postUpdateAccountNickname(accountId, nickName);

        // On failure the view receives -1 rather than the server's code, even when a result with
        // another code arrived.
        if (result != null && result.getResultCode() == 2000) {
            view.postUpdateAccountNicknameResp(true, result.getResultCode());
        } else {
            view.postUpdateAccountNicknameResp(false, -1);
        }

    }

    /**
     * 更新用户积分
     *
     * @param appId
     * @param account
     * @param score
     */
    @Background
    public void postUpdateUserScore(String appId, String account, int score) {
        boolean isSucc = false;

        // The score is sent as its decimal string, for example 15 becomes "15". The view then gets
        // only a success flag.
        BaseResult baseResult = netHandler.postUpdateUserScore(appId, account, score + "");
        if (baseResult != null && baseResult.getResultCode() == 2000) {
            isSucc = true;
            Utils.debug("debug:postUpdateUserScore sucess...");
        } else {
            isSucc = false;
            Utils.debug("debug:postUpdateUserScore error...");
        }

        view.postUpdateUserScoreResp(isSucc);
    }

    private void doLoginToTcpServer(String langCountry, String regionCode) {
        // The key pair is set before login. The login uses the stored uid, session and the TCP
        // server list as its JSON string, and its result is only logged.
        imService.setUserKey(userInfoSp.publicKey().get(), userInfoSp.privateKey().get());
        boolean result = imService.loginToMessageServer(userInfoSp.uid().get(), sessionSp.session().
                get(), serverSp.serverTcp().get(), langCountry, regionCode);
        Utils.debug("login direct result : " + result);
    }

    @UiThread
    void stopGeTuiPush(Context context) {
        Utils.debug("PushManager stopService.");
    }

    @Background
    public void getLocation() {
        LocationResult locationResult = netHandler.getLocationByIP();
        // With no location result, the view gets no callback.
        if (locationResult != null) {
            view.responseOfGetLocation(locationResult.lat, locationResult.lon);
        }
    }

    @Background
    @Override
    public void getDeviceTraversing(String deviceId) {
        DeviceTraversingResult deviceTraversingResult = netHandler.getDeviceTraversing(deviceId);
        // The result goes to the view even when it is null, so the view must handle a missing
        // result.
        view.getDeviceTraversingResp(deviceTraversingResult);
    }

    /**
     * Not a background method: upload is called on the caller's thread. The outcome arrives later
     * through the listener, or at once as null when upload returns -1.
     */
    public void uploadAvatar(String file) {

        int posted = netHandler.upload(file, true, new HttpUploadListener() {
            @Override
            public void success(int scene, Object data, int reqID) {
                // The response data is parsed as JSON into FileResult; a null parse is reported to
                // the view as a null url, just like an error.
                FileResult fileResult = JsonProxy.fromJson(String.valueOf(data), FileResult.class);
                if (fileResult == null) {
                    view.uploadAvatarResp(null);
                } else {
                    view.uploadAvatarResp(fileResult.getFileUrl());
                }
            }

            @Override
            public void error(int scene, int errType, String errMsg, int reqID) {
                view.uploadAvatarResp(null);
            }

            @Override
            public void uploadProgress(int scene, long total, long current, int reqID) {
                // current * 100 is computed as a long before dividing. For example, current 500 of
                // total 2000 gives 25.
                int progress = (int) ((current * 100) / total);
                view.uploadAvatarProgress(progress);
            }
        });
        if (posted == -1) {
            view.uploadAvatarResp(null);
        }
    }

    @Background
    public void getSettingConfig(int requestType) {
        // When offline, the view is told at once with a null type and null extras, and no request
        // is made.
        if (!network.isNetworkAvailable()) {
            view.showPermissionSetting(requestType, null, null);
            return;
        }

        // Brand and model are lowercased with Locale.US, so the result does not depend on the
        // device language.
        String rlt = netHandler.getSettingConfig(Build.BRAND
                        .toLowerCase(Locale.US), Build.MODEL.toLowerCase(Locale.US),
                Utils.getSubVersion());
        try {
            Utils.debug("PermissionSetting " + rlt);
            // The reply must be a JSON object with a string "type" and an object "extras", and
            // each extras key is copied as a string. For example, {"type":"a","extras":{"k":"v"}}
            // gives type "a" and extras {k=v}.
            JSONObject jsonObject = new JSONObject(rlt);
            String type = jsonObject.getString("type");
            Map<String, String> extras = new HashMap<>();
            JSONObject jsonExtras = jsonObject.getJSONObject("extras");
            JSONArray names = jsonExtras.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    extras.put(name, jsonExtras.getString(name));
                }
            }
            view.showPermissionSetting(requestType, type, extras);
        } catch (Exception e) {
            e.printStackTrace();
            view.showPermissionSetting(requestType, null, null);
        }
    }


    @Background
    public void checkConfigUpdate() {
        try {
            // The returned string serves as the current config version; a null value ends the
            // check without reading the config.
            String newConfigVersion = utils.getServerIPByHost("android_config_update.config.example");
            Utils.debug("Check config update :" + newConfigVersion);
            if (newConfigVersion == null) {
                return;
            }

            String oldConfigVersion = updateSp.configVersion().get();
            if (!newConfigVersion.equals(oldConfigVersion)) {
                Utils.debug("Check config update,need update");
                // A forced read resets the retry count. The new version is stored only when this
                // read succeeds, so after a failure the next check tries again. A later delayed
                // retry that succeeds stores the config but not the version.
                if (readConfig(true)) {
                    updateSp.configVersion().put(newConfigVersion);
                }
            }
        } catch (Exception e) {
            Utils.debugFormat("checkConfigUpdate exception: %s", e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    @Background
    public void updateLocale(Locale locale) {
        // When offline, the view receives false and no request is made.
        if (!network.isNetworkAvailable()) {
            view.updateLocaleResp(false);
            return;
        }

        BaseResult baseResult = netHandler.updateLocale(locale);
        if (baseResult != null && baseResult.getResultCode() == 2000) {
            Utils.debug("updateLocale success");
            // On success the localeChanged flag is cleared and needUpdateSecretary is set before
            // the view is told.
            langSP.edit().localeChanged().put(false).apply();
            systemSp.needUpdateSecretary().put(true);
            view.updateLocaleResp(true);
        } else {
            Utils.debug("updateLocale fail");
            view.updateLocaleResp(false);
        }

    }

    @Override
    @Background
    public void updateClientVersionUpgrade() {
        if (!network.isNetworkAvailable()) {
            return;
        }

        // Compares the stored version with the installed one to report an upgrade to the server
        // once.
        int versionOld = versionSp.versionCode().get();
        int versionNow = device.getVersionCode();
        String versionNameOld = versionSp.versionName().get();
        String versionNameNew = device.getVersionName();

        // With no stored version name, for example on first run, the current version is recorded
        // without sending anything.
        if (Utils.isNull(versionNameOld)) {
            versionSp.edit()
                    .versionCode().put(versionNow)
                    .versionName().put(versionNameNew)
                    .apply();
        } else if (versionOld != versionNow) {
            Utils.debug("checkClientVersion: versionNameNew: " + versionNameNew + " versionNameOld: " + versionNameOld);
            JSONObject content = new JSONObject();
            try {
                content.put("from", versionNameOld);
                content.put("to", versionNameNew);
                BaseResult result = netHandler.sendSystemCmd("software_update", content);
                // The new version is recorded only on 2000, so a failed report is sent again on
                // the next call.
                if (result != null && result.getResultCode() == 2000) {
                    versionSp.edit()
                            .versionCode().put(versionNow)
                            .versionName().put(versionNameNew)
                            .apply();
                } else {
                    Utils.debug("checkClientVersion updateClientVersionUpgrade in action error with code: " + result.getResultCode());
                }
            } catch (Exception e) {
                Utils.debug("updateClientVersionUpgrade " + e.getMessage());
            }
        }
    }


    /*
     *  读取配置文件
     *  return true:读取成功且提交到界面
     *  return false:读取失败
     */
    private boolean readConfig(boolean isForce) {
        boolean result = false;

        // Forced reads restart the count. Tracing failures: count goes 1, 2, 3, 4 with a delayed
        // retry each time, and at 4 the check fails. That gives at most five attempts per forced
        // read.
        if (isForce) {
            count = 0;
        }

        MediaLibConfig mediaConfig = netHandler.getMediaLibConfig(Build.DEVICE, Build.MODEL, Build.MANUFACTURER);
        if (mediaConfig != null && mediaConfig.getResultCode() == 2000) {
            // The stored CPU level is put into the setting before it is serialised, so a change in
            // CPU level alone also counts as a config change.
            mediaConfig.getSetting().setCpuLevel(phoneSp.cpuCapacity().get());
            String config = JsonProxy.toJson(mediaConfig.getSetting());
            Utils.debug("Check config get config： " + config);
            // The broadcast is sent only when the serialised config differs from the stored one. A
            // successful read with an unchanged config still returns true.
            if (!updateSp.config().get().equals(config)) {
                updateSp.config().put(config);
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("voip.config.changed"));
            }
            result = true;
        } else {
            Utils.debug("Check config get config but server is error");
            // Each retry is scheduled through delayToGetMediaConfig rather than made inline, so
            // this call returns false right away.
            if (count <= 3) {
                count++;
                delayToGetMediaConfig();
            }

        }
        return result;
    }

    /**
     * Reruns readConfig 2000 ms later on a background thread without a forced reset, so count
     * keeps growing until the limit.
     */
    @Background(delay = 2000)
    void delayToGetMediaConfig() {
        readConfig(false);
    }

}
