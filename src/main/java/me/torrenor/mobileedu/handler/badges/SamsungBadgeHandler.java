/*
 * Sends the unread count as a broadcast naming this app's package and the SplashActivity_ class,
 * so a receiving launcher can put the number on that icon. Nothing checks whether anyone received
 * it.
 */
package me.torrenor.mobileedu.handler.badges;

import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.activity.SplashActivity_;
import me.torrenor.mobileedu.handler.interfaces.IBadgeHandler;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Broadcasts the badge count for the SplashActivity_ launcher entry to the Samsung launcher.
 */
@EBean
public class SamsungBadgeHandler implements IBadgeHandler {

    /**
     * Injected context whose package name identifies the app in the broadcast.
     */
    @RootContext
    Context context;

    @Override
    public void updateBadge(int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", SplashActivity_.class.getName());
        context.sendBroadcast(intent);
    }

}
