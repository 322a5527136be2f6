/*
 * Handles the server side and messaging side of a video "scene" during a call. createNewScene and
 * stopScene first check the network. They then call netHandler with the id passed through
 * PhoneFormatterFactory.getCountryCodeFourDigits, and turn a missing server result into null or
 * false. The two broadcastSceneUrlInfo overloads build the same JSON status command describing a
 * scene page. One sends it to the current call peer and the other to a group, both through
 * duduMessageActions. The VideoSceneInfo returned by createNewScene is what stopScene later needs,
 * since it reads the scene id from it.
 */
package me.torrenor.mobileedu.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.actions.interfaces.ISceneActions;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.net.protocol.VideoSceneResult;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.INetwork;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class SceneActions implements ISceneActions {

    /**
     * Declared as NetHandler but wrapped by NetHandlerRetryInvocationHandler, so every call below
     * goes through that handler before reaching NetHandler.
     */
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    public INetHandler netHandler;
    @Bean(ConfigHandler.class)
    IConfig configHandler;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageActions;
    @Pref
    UserInfoSP_ userInfoSp;

    /**
     * Returns null without any server call when the network is down, and also returns null when
     * the server gives no result; otherwise it returns whatever getVideoSceneInfo holds. groupId
     * may be null and is passed through unchanged.
     */
    public VideoSceneInfo createNewScene(@NonNull String id, @NonNull String callId, @Nullable String groupId, int mediaType) {
        VideoSceneInfo sceneInfo = null;
        if (!network.isNetworkDown()) {
            Utils.debugFormat("CallSceneDebug createNewScene roomId %s, groupId %s", callId, groupId);
            // The raw id is normalised by getCountryCodeFourDigits before sending; callId is the
            // value logged as roomId.
            VideoSceneResult netResult = netHandler.createVideoScene(PhoneFormatterFactory.getCountryCodeFourDigits(id), callId, groupId, mediaType);
            if (netResult != null) {
                Utils.debug("CallSceneDebug createNewScene server response");
                sceneInfo = netResult.getVideoSceneInfo();
            } else {
                Utils.debug("CallSceneDebug createNewScene fail");
            }
        }
        return sceneInfo;
    }

    /**
     * Returns true only when a response arrives with result code 2000. Being offline, having a
     * null sceneInfo, or getting no response all give false. For example, a response with any code
     * other than 2000 also gives false.
     */
    public boolean stopScene(String id, String callId, VideoSceneInfo sceneInfo, String groupId) {
        boolean isSuccess = false;
        // The network is checked before sceneInfo, so with no network and a null sceneInfo only
        // the no-network case is logged.
        if (network.isNetworkDown()) {
            Utils.debug("CallSceneDebug stopScene with no network");
        } else if (sceneInfo == null) {
            Utils.debug("CallSceneDebug stopScene with no videoSceneInfo");
        } else {
            VideoSceneResult netResult = netHandler.stopVideoScene(PhoneFormatterFactory.getCountryCodeFourDigits(id), callId, sceneInfo.getSceneId(), groupId);

            if (netResult != null) {
                Utils.debugFormat("CallSceneDebug stopScene with server response result code %d", netResult.getResultCode());
                isSuccess = netResult.getResultCode() == 2000;
            } else {
                Utils.debug("CallSceneDebug stopScene server no response");
            }
        }
        return isSuccess;
    }

    /**
     * Skipped silently when sceneId or url is empty. The command goes to the peer of the call, and
     * contact_id carries configHandler's uid.
     */
    public void broadcastSceneUrlInfo(String sceneId, int page, int total, String url) {
        if (!TextUtils.isEmpty(sceneId) && !TextUtils.isEmpty(url)) {
            JSONObject j = new JSONObject();
            try {
                // Both overloads send the same type value 20 and the same page, scene_id,
                // total_page and url fields. They differ only in the contact_id versus group_id
                // field and in the destination.
                j.put("type", 20);
                j.put("page", page);
                j.put("scene_id", sceneId);
                j.put("total_page", total);
                j.put("url", url);
                j.put("contact_id", configHandler.getUid());
                // The peer id is read from the CallState singleton at send time, so the target is
                // whichever peer CallState holds when this runs.
                duduMessageActions.sendStatusCommandStr(CallState.getInstance().getPeerId(), j.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Group variant: it adds group_id instead of contact_id and sends through
     * sendGroupStatusCommandStr. Only sceneId and url are checked for emptiness; groupId is not.
     */
    public void broadcastSceneUrlInfo(String groupId, String sceneId, int page, int total, String url) {
        if (!TextUtils.isEmpty(sceneId) && !TextUtils.isEmpty(url)) {
            JSONObject j = new JSONObject();
            try {
                j.put("type", 20);
                j.put("page", page);
                j.put("scene_id", sceneId);
                j.put("total_page", total);
                j.put("url", url);
                j.put("group_id", groupId);
                duduMessageActions.sendGroupStatusCommandStr(groupId, j.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
