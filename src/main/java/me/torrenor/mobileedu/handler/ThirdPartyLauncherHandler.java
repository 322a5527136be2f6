/*
 * Holds a one-shot request, kept in static fields, for which page the app should open and the
 * message that came with it. setPageIndex records only the first request until getIntentMessage
 * consumes it. Consuming the request resets the page to the default and returns the message, and a
 * call with nothing pending returns an empty string. A separate flag records whether a
 * verification code is awaited.
 */
package me.torrenor.mobileedu.handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThirdPartyLauncherHandler {

    public enum TARGET_PAGE_INDEX {
        MAIN_DEFAULT_PAGE,//Default Page,such as MainPage
        VERIFY_CODE_PAGE,//VerifyCodePage
        CONTACT_PAGE,//Contact Page
        SHARE_IMAGE_PAGE,//分享图片页面
    }

    private static AtomicBoolean mHasGotoPageIndex = new AtomicBoolean(false);//保证Intent只使用一次。
    private static TARGET_PAGE_INDEX mPageIndex = TARGET_PAGE_INDEX.MAIN_DEFAULT_PAGE;
    private static String mIntentMessage = null;
    private static boolean isWaitingForVerifyCode = false;

    public static void setPageIndex(TARGET_PAGE_INDEX pageIndex, String intentMessage) {

        // While a request is pending, later requests are dropped rather than replacing it.
        if (mHasGotoPageIndex.compareAndSet(false, true)) {
            mPageIndex = pageIndex;
            mIntentMessage = intentMessage;
        }
    }

    /**
     * Does not consume the request. Read it before getIntentMessage, which resets it to the
     * default page.
     */
    public static TARGET_PAGE_INDEX getPageIndex() {
        return mPageIndex;
    }

    public static String getIntentMessage() {

        String returnMessage;
        if (mHasGotoPageIndex.getAndSet(false)) {
            mPageIndex = TARGET_PAGE_INDEX.MAIN_DEFAULT_PAGE;
            returnMessage = mIntentMessage;
        } else {
            returnMessage = "";
        }

        return returnMessage;
    }

    public static void setWaitingForVerifyCode(boolean isWaitingForVerifyCode) {
        ThirdPartyLauncherHandler.isWaitingForVerifyCode = isWaitingForVerifyCode;
    }

    public static boolean isWaitingForVerifyCode() {
        return isWaitingForVerifyCode;
    }
}
