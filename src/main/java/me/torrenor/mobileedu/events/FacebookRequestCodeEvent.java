package me.torrenor.mobileedu.events;

/**
 * Outcome of the Facebook web sign-in: result code 1 with the code on success, 2 when cancelled.
 */
public class FacebookRequestCodeEvent {

    private int resultCode;
    private String code;

    public FacebookRequestCodeEvent(int resultCode, String code) {
        this.resultCode = resultCode;
        this.code = code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getCode() {
        return code;
    }
}
