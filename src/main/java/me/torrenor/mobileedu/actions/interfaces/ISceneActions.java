/*
 * Declares video scene control: createNewScene returns a VideoSceneInfo, stopScene also takes a
 * VideoSceneInfo and returns a boolean, and two broadcast overloads send scene URL info.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;

public interface ISceneActions {
    VideoSceneInfo createNewScene(String groupId, String conferenceId, String actionDoc, int sceneId);

    boolean stopScene(String groupId, String conferenceId, VideoSceneInfo sceneInfo, String sceneId);

    void broadcastSceneUrlInfo(final String groupId, final String conferenceId, final int errCode, int needResult, String even);

    /**
     * Overload without the conferenceId parameter.
     */
    void broadcastSceneUrlInfo(final String groupId, final int errCode, final int needResult, final String message);
}
