/*
 * Verification code limits: countdowns in milliseconds (60 000 and 180 000), a cap of five tries,
 * two countdown message codes and a code length of four characters.
 */
package me.torrenor.mobileedu.constant;

public class LoginConstant {

    /** 验证码倒计时间 */
    public static final int CD_60S       = 60 * 1000;
    public static final int CD_180S      = 180 * 1000;

    /** 最大验证次数，超过后该验证码非法*/
    public static final int MAX_TRY_TIME = 5;

    /**
     * Two distinct codes that tell a countdown tick apart from the countdown's end.
     */
    public static final int COUNTDOWN_CHANGE = 0;
    public static final int COUNTDOWN_FINISH = 1;

    public static final int  VERIFY_CODE_MAX_LENGTH  = 4;
}
