/*
 * Activity result codes; CANCEL is 0, matching Android's RESULT_CANCELED, while 701 to 703 reuse
 * ReqCode numbers without clashing because result and request codes are read separately.
 */
package me.torrenor.mobileedu.constant;

public class ResultCode {
    /** Activity返回 */
    public static final int SUCCESS = 200;
    public static final int CANCEL = 0;
    /** 登出 */
    public static final int RESULT_LOGOUT = 101;
    /** 群聊主动退出 */
    public static final int EXIT_SUCC = 701;

    public static final int MODIFY_SUCC = 702;

    public static final int CALL   = 703;
}
