package me.torrenor.mobileedu.listener;

import me.torrenor.mobileedu.bean.LoginData;

/**
 * Outcome of a third-party sign-in; type is the platform (10 WeChat, 13 Facebook, ...).
 */
public interface LoginCallback {
    void onSuccess(int type, LoginData loginData);

    void onError(int type, int errorCode);

    void onCancel();
}
