/*
 * Pairs an int command type with a VideoSceneInfo object for delivery as one event; both are set
 * in the constructor and can be replaced through setters.
 */
package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;

public class CallSceneInfo {

    /**
     * 命令类型
     */
    private int commandType;
    /**
     * 推送对象
     */
    private VideoSceneInfo videoSceneInfo;

    /**
     * Neither argument is checked, so a null VideoSceneInfo passes through.
     */
    public CallSceneInfo(int commandType, VideoSceneInfo videoSceneInfo) {
        this.commandType = commandType;
        this.videoSceneInfo = videoSceneInfo;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public VideoSceneInfo getVideoSceneInfo() {
        return videoSceneInfo;
    }

    public void setVideoSceneInfo(VideoSceneInfo videoSceneInfo) {
        this.videoSceneInfo = videoSceneInfo;
    }
}
