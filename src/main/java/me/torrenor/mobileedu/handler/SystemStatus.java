/*
 * Holds process-wide runtime state shared by the app as one singleton: app and TCP liveness flags,
 * the user or group being chatted with, per-contact message caches, media permission flags and the
 * latest self and peer video frames. Frame setters copy pixel data into two long-lived VoipImage
 * objects while holding locks on those same objects. Frame getters pass the object to a callback
 * while still holding the lock, so a reader never sees a half-copied frame. Message caches are
 * created on first request and seeded from the stored contact record.
 */
package me.torrenor.mobileedu.handler;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.model.MessageCache;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class SystemStatus implements ISystemStatus {

    /**
     * Used only by getMessageCache, to read the contact record for a uid it has not cached yet.
     */
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    private boolean isShowVideoPreview;
    private String chatting = null;
    private String chattingGroup = null;

    private String inviteFriendString;
    private boolean isCameraForbidden;
    private boolean isAudioForbidden;

    /**
     * Keyed by uid. Entries are added by getMessageCache and removed only by clear.
     */
    private Map<String, MessageCache> recentMessages = new HashMap<String, MessageCache>();
    private boolean isChatLiving;

    private boolean appAlive = false;
    private boolean tcpConnected = false;
    private int selfFps = 0;
    private int selfBitrate = 0;

    /**
     * Each frame object is allocated once and then updated in place, which is what lets it serve
     * as its own lock.
     */
    private VoipImage lastFrame;
    private VoipImage lastPeerFrame;

    /**
     * Runs once after injection and allocates both empty frames, so the synchronized blocks below
     * never lock on a null field.
     */
    @AfterInject
    void afterInject() {

        resetLastFrame();
    }

    @Override
    public boolean isAppLive() {
        return this.appAlive;
    }

    @Override
    public void setAppAlive(boolean live) {
        this.appAlive = live;
    }

    @Override
    public void setTcpConnected(boolean connected) {
        tcpConnected = connected;
    }

    @Override
    public boolean isTcpConnected() {
        return tcpConnected;
    }

    /**
     * Resets the chat target, the caches and the frames. It leaves chattingGroup, the permission
     * flags and the fps and bitrate values as they are.
     */
    @Override
    public void clear() {
        chatting = null;
        recentMessages.clear();
        resetLastFrame();
    }

    @Override
    public MessageCache getMessageCache(String uid) {
        // A missing entry is created and stored even when no contact record exists, so later calls
        // for that uid return the same object. In that case lastSeq and contactUid are not set
        // here.
        MessageCache mc = recentMessages.get(uid);
        if (mc == null) {
            mc = new MessageCache();
            DuduContact contact = dbHandler.getDuduContact(uid);
            if (contact != null) {
                // The cast narrows the stored receive sequence to int, keeping only its low 32
                // bits.
                mc.setLastSeq((int) contact.getMessageSeqRec());
                mc.setContactUid(uid);
            }
            recentMessages.put(uid, mc);
        }

        return mc;
    }

    @Override
    public VoipImage newNullFrame() {
        // A zero-length data array is what setLastFrame and both callback getters test for to mean
        // there is no image.
        VoipImage img = new VoipImage();
        img.data = new byte[0];
        img.width = 0;
        img.height = 0;
        img.isFrontCamera = true;
        return img;
    }

    @Override
    public void setChatting(String user) {
        this.chatting = user;
    }

    @Override
    public String getChatting() {
        return chatting;
    }

    @Override
    public void setChattingGroup(String groupId) {
        chattingGroup = groupId;
    }

    @Override
    public String getChattingGroup() {
        return chattingGroup;
    }

    @Override
    public boolean isChatting() {
        return getChatting() != null;
    }

    @Override
    public boolean isChattingGroup() {
        return getChattingGroup() != null;
    }

    public VoipImage getLastFrame() {
        return lastFrame;
    }

    public VoipImage getLastPeerFrame() {
        return lastPeerFrame;
    }

    @Override
    public void setLastFrame(VoipImage data) {
        // Frames with null or empty data are ignored, so the last real self frame survives a blank
        // camera callback.
        synchronized (lastFrame) {
            if (data != null && data.data.length > 0)
                copyFrame(data, lastFrame);
        }
    }

    @Override
    public void setLastPeerFrame(VoipImage data) {
        synchronized (lastPeerFrame) {
            // Unlike setLastFrame, this copies an empty frame too, so passing one clears the
            // stored peer image.
            copyFrame(data, lastPeerFrame);
        }
    }

    @Override
    public void getLastPeerFrame(ObjectGetter<VoipImage> getter) {
        synchronized (lastPeerFrame) {
            // The callback runs while the lock is held, so a writer waits until it returns.
            // Anything the callback keeps past the call can be overwritten by the next copy.
            if (lastPeerFrame.data.length > 0)
                getter.getter(lastPeerFrame);
        }
    }

    @Override
    public void getLastFrame(ObjectGetter<VoipImage> getter) {

        synchronized (lastFrame) {
            if (lastFrame.data.length > 0)
                getter.getter(lastFrame);
        }
    }

    @Override
    public void copyFrame(VoipImage img1, VoipImage img2) {

        if (img2 == null) {
            Utils.debug("Camera copyFrame target is null");
            return;
        }

        // The target's buffer is reused when its length matches the source and reallocated
        // otherwise. For example, copying a 1000-byte frame into an empty target allocates 1000
        // bytes, and later 1000-byte frames reuse that buffer.
        if (!decodeOutEquals(img1, img2))
            img2.data = new byte[img1.data.length];
        img2.width = img1.width;
        img2.height = img1.height;
        img2.isFrontCamera = img1.isFrontCamera;
        img2.isDarkness = img1.isDarkness;
        img2.rotation = img1.rotation;
        img2.facelift = img1.facelift;
        img2.userId = img1.userId;
        // Copies the target's length, which equals the source length after the step above.
        System.arraycopy(img1.data, 0, img2.data, 0, img2.data.length);
    }

    /**
     * Returns true when both frames are null, or when both are non-null with equal data lengths.
     * Pixel contents are never compared.
     */
    private boolean decodeOutEquals(VoipImage img1, VoipImage img2) {
        boolean decodeOutEquals = true;
        if (img1 == null) {
            decodeOutEquals = img2 == null ? true : false;
        } else {
            if (img2 == null) {
                decodeOutEquals = false;
            } else {
                if (img1.data.length != img2.data.length)
                    decodeOutEquals = false;
            }
        }

        return decodeOutEquals;
    }

    /**
     * The self frame object is created once and then kept, so locks on it stay valid. The peer
     * frame object is also created once and is emptied in place under its lock after that.
     */
    @Override
    public void resetLastFrame() {
        // An existing self frame is not emptied here and keeps its last image. Only the peer frame
        // is blanked.
        if (lastFrame == null)
            lastFrame = newNullFrame();
        if (lastPeerFrame == null)
            lastPeerFrame = newNullFrame();
        else
            synchronized (lastPeerFrame) {
                copyFrame(newNullFrame(), lastPeerFrame);
            }
    }

    @Override
    public String getMyVideoResolution() {
        // Reads without the frame lock. For example, a 640x480 frame at 15 fps with bitrate 500
        // gives "640 x 480 @15 : 500".
        return lastFrame.width + " x " + lastFrame.height + " @" + getSelfFps() + " : " + getSelfBitrate();
    }

    @Override
    public String getOtherVideoResolution() {
        return lastPeerFrame.width + " x " + lastPeerFrame.height;
    }

    @Override
    public void setSelfFrameInfo(int fps, int bitrate) {
        this.selfFps = fps;
        this.selfBitrate = bitrate;
    }

    @Override
    public int getSelfFps() {
        return selfFps;
    }

    @Override
    public int getSelfBitrate() {
        return selfBitrate;
    }

    @Override
    public void setInviteFriendString(String string) {
        inviteFriendString = string;
    }

    @Override
    public String getInviteFriendString() {
        return inviteFriendString;
    }

    @Override
    public void setCameraForbidden(boolean isCameraForbidden) {
        this.isCameraForbidden = isCameraForbidden;
    }

    @Override
    public boolean isCameraForbidden() {
        return isCameraForbidden;
    }

    @Override
    public void setAudioForbidden(boolean isAudioForbidden) {
        this.isAudioForbidden = isAudioForbidden;
    }

    @Override
    public boolean isAudioForbidden() {
        return isAudioForbidden;
    }

    @Override
    public void setIsChatLiving(boolean old) {
        isChatLiving = old;
    }

    /**
     * Only this flag's accessors are synchronized on the instance. The other plain fields are read
     * and written without locking.
     */
    @Override
    public synchronized boolean isShowVideoPreview() {
        return isShowVideoPreview;
    }

    @Override
    public synchronized void setIsShowVideoPreview(boolean isShowVideoPreview) {
        this.isShowVideoPreview = isShowVideoPreview;
    }

}
