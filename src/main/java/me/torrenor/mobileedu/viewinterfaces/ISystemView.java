/*
 * Callbacks for system-level requests: the update decision with the remote version, account id
 * existence, exclusive functions, nickname and score posts, location, device traversal, avatar
 * upload progress and URL, permission dialogs and locale change. Every method returns void, so
 * each outcome travels only in its arguments.
 */
package me.torrenor.mobileedu.viewinterfaces;

import java.util.Map;

import me.torrenor.mobileedu.constant.UpdateType;
import me.torrenor.mobileedu.model.ApkVersion;
import me.torrenor.mobileedu.net.protocol.CGExclusiveFunctionResult;
import me.torrenor.mobileedu.net.protocol.DeviceTraversingResult;

/**
 * Answers of SystemActions.
 */
public interface ISystemView {
    void updateResp(UpdateType type, ApkVersion remote, String clsFullName);

    void isExistAccountIdResp(boolean isSucc, boolean isExist);

    void getExclusiveFunctionListResp(CGExclusiveFunctionResult result);

    void postUpdateAccountNicknameResp(boolean isSucc, int code);

    void postUpdateUserScoreResp(boolean isSucc);

    void responseOfGetLocation(double lat, double lon);

    void getDeviceTraversingResp(DeviceTraversingResult result);

    void uploadAvatarResp(String remoteAvatarUrl);

    void uploadAvatarProgress(int percent);

    void showPermissionSetting(int dialogType, String title, Map<String, String> dialogContent);

    void updateLocaleResp(boolean isSucc);
}
