/*
 * One login call taking an int type, an Activity and a callback, returning an untyped Object.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.app.Activity;

import me.torrenor.mobileedu.listener.LoginCallback;

public interface ILoginHandler {

    Object login(int type, Activity activity, LoginCallback loginCallback);

}
