/*
 * Callbacks from the pages up to their host: navigation taps, next-button enable and highlight,
 * the profile entered step by step, head-photo and camera-path choices, and the sign-in result
 * with its status and success flag.
 */
package me.torrenor.mobileedu.fragment.events;

import android.os.Bundle;

import com.handwin.im.UserInfo;

/**
 * Events of the start, register and verify-code pages to StartActivity.
 */
public interface IRegisterEvent {
    void onRegisterClick();

    void onHomePageLoginInClick();

    void onSignInClick();

    void onNextBtnEnable(boolean enable);

    void onNextBtnHighlight(boolean enable);

    void onUserInfoChanged(Bundle info);

    void onVerifyFragmentNextClick(String phone, String countryCode);

    void onRegisterNextClickListener();

    void onRegisterNextClickListener(String nickName, int gender);

    void onRegisterNextClickListener(String nickName, int gender, String avatar);

    void onSetHeadPhoto();

    void onCameraImagePathChange(String path);

    void onLoginResult(UserInfo info, int status, boolean isSucc);
}
