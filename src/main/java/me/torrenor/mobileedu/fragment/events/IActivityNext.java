package me.torrenor.mobileedu.fragment.events;

/**
 * Enables or disables the host activity's "next" button.
 */
public interface IActivityNext {
    void onNextBtnEnable(boolean enable);
}
