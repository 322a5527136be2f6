package me.torrenor.mobileedu.constant;

/**
 * The strings are the event ids reported to Umeng. Changing a value reports under a new event
 * name, not the old one.
 */
public class UmengEvents {
    public static final String VIDEO_CALL_BUSY = "video_call_busy";         //视频呼叫邀请 成功 忙线
    public static final String VIDEO_CALL_TIMEOUT = "video_call_timeout";    //视频呼叫邀请 成功 超时
    /**
     * Unlike its neighbours, this event has no outcome note. The same holds for VOICE_CALL_TIME.
     */
    public static final String VIDEO_CALL_TIME = "video_call_time";
    public static final String VIDEO_CALL_REJECT = "video_call_reject";     //视频呼叫邀请 成功 主动拒绝
    public static final String VIDEO_CALL_HANGUP = "video_call_hangup";     //视频呼叫 成功 主动挂掉
    public static final String VIDEO_CALL_ACCEPT = "video_call_accept";     //视频呼叫邀请 成功 主动接受
    public static final String STOP_VIDEO_FAIL = "stop_video_fail";         //视频呼叫 失败 被动挂掉

    public static final String VOICE_CALL_BUSY = "voice_call_busy";         //语音呼叫邀请 成功 忙线
    public static final String VOICE_CALL_TIMEOUT = "voice_call_timeout";    //语音呼叫邀请 成功 超时
    public static final String VOICE_CALL_TIME = "voice_call_time";
    public static final String VOICE_CALL_REJECT = "voice_call_reject";     //语音呼叫邀请 成功 主动拒绝
    public static final String VOICE_CALL_HANGUP = "voice_call_hangup";     //语音呼叫 成功 主动挂掉
    public static final String VOICE_CALL_ACCEPT = "voice_call_accept";     //语音呼叫邀请 成功 主动接受
    public static final String STOP_AUDIO_FAIL = "stop_audio_fail";         //语音呼叫 失败 被动挂掉

    public static final String P2P_SUCC = "p2p_succ";                     //P2P邀请 成功
    public static final String P2P_FAIL = "p2p_fail";                     //P2P邀请 失败

    /**
     * Pairs with STOP_AUDIO_FAIL above. No matching video success event exists.
     */
    public static final String STOP_AUDIO_SUCC = "stop_audio_succ";         //语音呼叫 成功 被动挂掉

}
