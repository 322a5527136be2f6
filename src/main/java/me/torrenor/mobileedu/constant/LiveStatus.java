/*
 * Display states of a live call, covering camera cover and close on each side, connection speed, a
 * switch to voice, and a system call arriving while dialing.
 */
package me.torrenor.mobileedu.constant;

public enum LiveStatus {
    /** 默认状态     */
    LIVE_NORMAL_STATUS,
    /** 默认镜像     */
    LIVE_NORMAL_STATUS_SWITCH,
    /** 对方捂镜头 */
    LIVE_OTHER_SENSOR_COVER,
    /** 对方捂镜头的镜像状态     */
    LIVE_OTHER_SENSOR_COVER_SWITCH,
    LIVE_MYCAM_CLOSE_OTHER_OPEN,
    LIVE_MYCAM_CLOSE_OTHER_COVER,
    LIVE_OTHER_CAM_CLOSE_MYOPEN,
    LIVE_DOUBLE_CAM_CLOSE,
    LIVE_MYSPEED_LOW,
    LIVE_MYSPEED_HIGH,
    LIVE_VOICE_VIDEO,
    LIVE_SWITCH_TO_VOICE,
    /** 拨号期间来电     */
    LIVE_OTHER_SYSTEM_CALL
}
