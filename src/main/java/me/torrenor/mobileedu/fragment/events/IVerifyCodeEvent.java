package me.torrenor.mobileedu.fragment.events;

/**
 * Events of the verify-code page.
 */
public interface IVerifyCodeEvent {
    void onNextBtnEnable(boolean enable);

    void onVerifyFragmentNextClick();
}
