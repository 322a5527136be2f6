/*
 * Sets the app icon badge count by sending a broadcast that carries the count, the package name
 * and the SplashActivity_ class name.
 */
package me.torrenor.mobileedu.handler.badges;

import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.activity.SplashActivity_;
import me.torrenor.mobileedu.handler.interfaces.IBadgeHandler;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class VivoBadgeHandler implements IBadgeHandler {

    @RootContext
    Context context;

    @Override
    public void updateBadge(int count) {
        // The intent names only an action and no target component, so any receiver registered for
        // this action can get it.
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("notificationNum", count);
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", SplashActivity_.class.getName());
        context.sendBroadcast(intent);
    }

}
