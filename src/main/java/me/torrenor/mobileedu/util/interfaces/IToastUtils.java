package me.torrenor.mobileedu.util.interfaces;

public interface IToastUtils {

    void toast(String msg);

    /**
     * Shown near the top of the screen, top pixels down.
     */
    void toastTop(String msg, int top);

    /**
     * Shown in the upper part of the screen, above the call's costume controls.
     */
    void toastCostumeUp(String msg);

    /**
     * Shown while waiting for the peer to answer, below the middle of the screen.
     */
    void toastCostumeWaiting(String msg);
}
