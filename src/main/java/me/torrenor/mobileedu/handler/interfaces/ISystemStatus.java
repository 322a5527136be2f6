/*
 * Declares a holder of runtime state. It covers camera and audio forbidden flags, TCP connection
 * and app-alive flags, and the last local and peer video frames. It also holds bitrate, fps and
 * resolution figures, the current chat and chat group, the invite text and per-group message
 * caches. clear resets it as a whole.
 */
package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.model.MessageCache;
import me.torrenor.voip.VoipImage;

public interface ISystemStatus {

    boolean isCameraForbidden();

    void setCameraForbidden(boolean forbidden);

    boolean isAudioForbidden();

    void setAudioForbidden(boolean forbidden);

    void setTcpConnected(boolean connected);

    boolean isTcpConnected();

    boolean isAppLive();

    void setAppAlive(boolean alive);

    /**
     * The frame is handed back through an ObjectGetter callback rather than returned, while
     * setLastFrame takes the VoipImage directly.
     */
    void getLastFrame(ObjectGetter<VoipImage> getter);

    void setLastFrame(VoipImage s);

    int getSelfBitrate();

    int getSelfFps();

    void setSelfFrameInfo(int width, int height);

    String getOtherVideoResolution();

    String getMyVideoResolution();

    /**
     * Chat and chat group are stored as strings; isChatting and isChattingGroup give the boolean
     * view of each.
     */
    void setChatting(String chatting);

    String getChatting();

    boolean isChatting();

    void setChattingGroup(String chattingGroup);

    String getChattingGroup();

    boolean isChattingGroup();

    void clear();

    void setInviteFriendString(String inviteFriendString);

    String getInviteFriendString();

    void setIsChatLiving(boolean living);

    void setLastPeerFrame(VoipImage s);

    void getLastPeerFrame(ObjectGetter<VoipImage> getter);

    void setIsShowVideoPreview(boolean isShow);

    boolean isShowVideoPreview();

    MessageCache getMessageCache(String group);

    VoipImage newNullFrame();

    void resetLastFrame();

    /**
     * Takes both images, so the caller supplies the destination that receives the copy.
     */
    void copyFrame(VoipImage source, VoipImage dest);
}
