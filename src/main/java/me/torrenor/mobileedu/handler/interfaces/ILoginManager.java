/*
 * Same inputs as ILoginHandler.login, with type moved last; also returns an untyped Object.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.app.Activity;

import me.torrenor.mobileedu.listener.LoginCallback;

public interface ILoginManager {

    Object login(Activity activity, LoginCallback loginCallback, int type);

}
