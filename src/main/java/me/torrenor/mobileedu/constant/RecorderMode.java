/*
 * Three uses for a voice recording: send it, share it, or put it into a contact.
 */
package me.torrenor.mobileedu.constant;

public enum RecorderMode {
    /**
     * 语音输入，发送消息
     */
    NORMAL,
    /**
     * 语音合成并分享出去
     */
    SHARE,
    /**
     * 语音合成并输入到DetailContact里
     */
    LOCAL_CONTACT,
}
