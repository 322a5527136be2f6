package me.torrenor.mobileedu.handler.badges;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import me.torrenor.mobileedu.activity.SplashActivity_;
import me.torrenor.mobileedu.handler.interfaces.IBadgeHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shows the badge count on the SplashActivity_ launcher entry of a Sony launcher: through the
 * launcher's badge provider where it exists, else through the older Sony Ericsson broadcast.
 */
@EBean
public class SoniEricssonBadgeHandler implements IBadgeHandler {

    private static final String PROVIDER_AUTHORITY = "com.sonymobile.home.resourceprovider";

    @RootContext
    Context context;

    private boolean hasProvider = false;

    @AfterInject
    void afterInject() {
        hasProvider = context.getPackageManager().resolveContentProvider(PROVIDER_AUTHORITY, 0) != null;
    }

    /**
     * Failures of the provider are ignored: the launcher gives no reply either way.
     */
    @Override
    public void updateBadge(int count) {
        if (hasProvider) {
            ContentValues values = new ContentValues();
            values.put("badge_count", count);
            values.put("package_name", context.getPackageName());
            values.put("activity_name", SplashActivity_.class.getName());
            try {
                context.getContentResolver().insert(Uri.parse("content://" + PROVIDER_AUTHORITY + "/badge"), values);
            } catch (Exception e) {
            }
            return;
        }
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", SplashActivity_.class.getName());
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

}
