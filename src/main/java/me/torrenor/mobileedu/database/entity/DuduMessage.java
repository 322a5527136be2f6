package me.torrenor.mobileedu.database.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import me.torrenor.mobileedu.constant.MsgStatus;
import me.torrenor.mobileedu.model.DuduMessageExtra;
import me.torrenor.mobileedu.model.GameInfoExtra;
import me.torrenor.mobileedu.model.VideoMessageData;

/**
 * One chat message of the current account (user). msgRaw is the content: the text, the image or
 * audio path or URL, or JSON for video ("video_sm", a VideoMessageData) and games. order_seq keeps
 * the display order of a conversation. Setters return this so calls can chain.
 */
@DatabaseTable(tableName = "DuduMessage")
public class DuduMessage implements Serializable, Cloneable {

    public static final String PID = "pid";
    public static final String USER = "user";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_UUID = "msg_uuid";
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_RAW = "msg_raw";
    public static final String MSG_STATUS = "msg_status";
    public static final String SENDER = "sender";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String SEND_TIME = "send_time";
    public static final String ORDER_SEQ = "order_seq";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR_URL = "avatar_url";
    public static final String ROOM_ID = "room_id";
    public static final String EXTRA = "extra";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String AT_MYSELF = "at_myself";
    public static final String PROGRESS = "progress";

    private static final long serialVersionUID = -4437218923467170528L;

    /**
     * Generated on insert; 0 until the row is saved.
     */
    @JSONField(serialize = false, deserialize = false)
    @DatabaseField(columnName = PID, generatedId = true)
    private int pid;

    @JSONField(serialize = false, deserialize = false)
    @DatabaseField(columnName = USER, index = true)
    private String user;

    /**
     * The server's id of the message; the offline list is read after the last one seen.
     */
    @JSONField(name = "msg_id")
    @DatabaseField(columnName = MSG_ID)
    private long msgId;

    /**
     * The client's id of the message. A sent single-chat message gets its sequence number as four
     * digits after the 32 hex digits.
     */
    @JSONField(name = "msg_uuid")
    @DatabaseField(columnName = MSG_UUID, index = true)
    private String msgUUID;

    @JSONField(name = "msg_type")
    @DatabaseField(columnName = MSG_TYPE)
    private String msgType;

    @JSONField(name = "content")
    @DatabaseField(columnName = MSG_RAW, dataType = DataType.LONG_STRING)
    private String msgRaw;

    /**
     * A MsgStatus value.
     */
    @JSONField(name = "msg_status")
    @DatabaseField(columnName = MSG_STATUS)
    private int msgStatus;

    @JSONField(name = "sender")
    @DatabaseField(columnName = SENDER)
    private String sender;

    /**
     * The peer's uid for a single chat, the group id for a group chat.
     */
    @JSONField(name = "conversation_id")
    @DatabaseField(columnName = CONVERSATION_ID, index = true)
    private String conversationId;

    @JSONField(name = "conversation_type")
    @DatabaseField(columnName = CONVERSATION_TYPE)
    private ConversationType conversationType = ConversationType.USER;

    @JSONField(name = "send_time")
    @DatabaseField(columnName = SEND_TIME)
    private long sendTime;

    @JSONField(serialize = false, deserialize = false)
    @DatabaseField(columnName = ORDER_SEQ)
    private long orderSeq;

    @JSONField(name = "nickname")
    @DatabaseField(columnName = NICKNAME)
    private String nickname;

    @JSONField(name = "avatar_url")
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    /**
     * The call room of a call message.
     */
    @JSONField(name = "room_id")
    @DatabaseField(columnName = ROOM_ID)
    private String roomId;

    @JSONField(name = "extra")
    @DatabaseField(columnName = EXTRA, dataType = DataType.SERIALIZABLE)
    private DuduMessageExtra extra;

    /**
     * A MessageExtraTypeValue: 0 normal, 1 with @ tags.
     */
    @JSONField(name = "extra_type")
    @DatabaseField(columnName = EXTRA_TYPE)
    private int extraType;

    @JSONField(serialize = false, deserialize = false)
    @DatabaseField(columnName = AT_MYSELF)
    private boolean isAtMyself;

    /**
     * Upload percentage of a file message; negative for a failed upload.
     */
    @JSONField(serialize = false, deserialize = false)
    @DatabaseField(columnName = PROGRESS)
    private int progress;

    @JSONField(name = "meta")
    private Meta meta;

    private transient boolean showTime;

    public DuduMessage() {
    }

    public int getPid() {
        return pid;
    }

    public DuduMessage setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public String getUser() {
        return user;
    }

    public DuduMessage setUser(String user) {
        this.user = user;
        return this;
    }

    public long getMsgId() {
        return msgId;
    }

    public DuduMessage setMsgId(long msgId) {
        this.msgId = msgId;
        return this;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    public DuduMessage setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
        return this;
    }

    public String getMsgType() {
        return msgType;
    }

    public DuduMessage setMsgType(String msgType) {
        this.msgType = msgType;
        return this;
    }

    public String getMsgRaw() {
        return msgRaw;
    }

    public DuduMessage setMsgRaw(String msgRaw) {
        this.msgRaw = msgRaw;
        return this;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public DuduMessage setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
        return this;
    }

    public String getSender() {
        return sender;
    }

    public DuduMessage setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public String getConversationId() {
        return conversationId;
    }

    public DuduMessage setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public DuduMessage setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
        return this;
    }

    public long getSendTime() {
        return sendTime;
    }

    public DuduMessage setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public long getOrderSeq() {
        return orderSeq;
    }

    public DuduMessage setOrderSeq(long orderSeq) {
        this.orderSeq = orderSeq;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public DuduMessage setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public DuduMessage setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public DuduMessage setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    /**
     * Never null: a message without one gets an empty extra, kept with the message.
     */
    public DuduMessageExtra getExtra() {
        if (extra == null) {
            extra = new DuduMessageExtra();
        }
        return extra;
    }

    public DuduMessage setExtra(DuduMessageExtra extra) {
        this.extra = extra;
        return this;
    }

    public int getExtraType() {
        return extraType;
    }

    public DuduMessage setExtraType(int extraType) {
        this.extraType = extraType;
        return this;
    }

    public boolean isAtMyself() {
        return isAtMyself;
    }

    public DuduMessage setIsAtMyself(boolean isAtMyself) {
        this.isAtMyself = isAtMyself;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public DuduMessage setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public Meta getMeta() {
        return meta;
    }

    public DuduMessage setMeta(Meta meta) {
        this.meta = meta;
        return this;
    }

    /**
     * Whether the chat list shows the time above this message; set by the list.
     */
    @JSONField(serialize = false)
    public boolean isShowTime() {
        return showTime;
    }

    public DuduMessage setShowTime(boolean showTime) {
        this.showTime = showTime;
        return this;
    }

    /**
     * True once the message is out of the sending states: sent, received, read or downloading.
     */
    @JSONField(serialize = false)
    public boolean isSend() {
        return msgStatus >= MsgStatus.SENDED && msgStatus != MsgStatus.ERROR;
    }

    /**
     * Single-chat messages carry a per-contact sequence number in their uuid.
     */
    @JSONField(serialize = false)
    public boolean isNeedUpdateSeq() {
        return conversationType == ConversationType.USER;
    }

    /**
     * The sequence number carried in the uuid: the digits after the first 32 hex digits of a uuid
     * without dashes, e.g. "…f0012" gives 12. 0 for a plain uuid.
     */
    @JSONField(serialize = false)
    public int getSeq() {
        if (msgUUID == null || msgUUID.indexOf('-') >= 0 || msgUUID.length() <= 32) {
            return 0;
        }
        try {
            return Integer.parseInt(msgUUID.substring(32));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The game of a "game_start" message, read from msgRaw; null when msgRaw is not one.
     */
    @JSONField(serialize = false)
    public GameInfoExtra getGameInfoExtra() {
        try {
            return JSON.parseObject(msgRaw, GameInfoExtra.class);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isVideo() {
        return "video_sm".equals(msgType);
    }

    private VideoMessageData getVideoData() {
        try {
            return JSON.parseObject(msgRaw, VideoMessageData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file to upload, or its URL once uploaded: the video of a video message, else msgRaw.
     */
    @JSONField(serialize = false)
    public String getFileUrl() {
        if (isVideo()) {
            VideoMessageData data = getVideoData();
            return data == null ? null : data.getVideoUrl();
        }
        return msgRaw;
    }

    public void setFileUrl(String url) {
        if (isVideo()) {
            VideoMessageData data = getVideoData();
            if (data != null) {
                data.setVideoUrl(url);
                msgRaw = data.toJsonString();
            }
        } else {
            msgRaw = url;
        }
    }

    /**
     * The snapshot of a video message (null for other messages).
     */
    @JSONField(serialize = false)
    public String getFile2Url() {
        VideoMessageData data = isVideo() ? getVideoData() : null;
        return data == null ? null : data.getSnapUrl();
    }

    public void setFile2Url(String url) {
        VideoMessageData data = isVideo() ? getVideoData() : null;
        if (data != null) {
            data.setSnapUrl(url);
            msgRaw = data.toJsonString();
        }
    }

    /**
     * Sets the audio URL of a video message.
     */
    public void setFile3Url(String url) {
        VideoMessageData data = isVideo() ? getVideoData() : null;
        if (data != null && data.getExtra() != null) {
            data.getExtra().setAudioUrl(url);
            msgRaw = data.toJsonString();
        }
    }

    /**
     * A copy with its own extra, so changing the copy's extra leaves this one alone.
     */
    @Override
    public DuduMessage clone() {
        try {
            DuduMessage copy = (DuduMessage) super.clone();
            copy.extra = extra == null ? null : extra.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "DuduMessage{" +
                "pid=" + pid +
                ", msgId=" + msgId +
                ", msgUUID='" + msgUUID + '\'' +
                ", msgType='" + msgType + '\'' +
                ", sender='" + sender + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", msgStatus=" + msgStatus +
                ", sendTime=" + sendTime +
                ", orderSeq=" + orderSeq +
                '}';
    }

    /**
     * What the server adds to an offline message: the client's message id, and 1 as entity
     * format for rich text (with @ tags).
     */
    public static class Meta implements Serializable {

        private static final long serialVersionUID = 1L;

        @JSONField(name = "c_msg_id")
        private String cMsgId;

        @JSONField(name = "entity_format")
        private int entityFormat;

        public String getcMsgId() {
            return cMsgId;
        }

        public void setcMsgId(String cMsgId) {
            this.cMsgId = cMsgId;
        }

        public int getEntityFormat() {
            return entityFormat;
        }

        public void setEntityFormat(int entityFormat) {
            this.entityFormat = entityFormat;
        }
    }
}
