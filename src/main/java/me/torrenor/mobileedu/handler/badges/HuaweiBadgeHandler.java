/*
 * Sets the launcher badge number on the app icon. It calls a Huawei launcher content provider with
 * the package name, the SplashActivity_ class name and the count.
 */
package me.torrenor.mobileedu.handler.badges;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import me.torrenor.mobileedu.activity.SplashActivity_;
import me.torrenor.mobileedu.handler.interfaces.IBadgeHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class HuaweiBadgeHandler implements IBadgeHandler {

    @RootContext
Context context;
	
	/**
	 * Stays null until afterInject runs, and afterInject needs the context field already set.
	 */
	ContentResolver resolver = null;
	
	@AfterInject
	void afterInject() {
		resolver = context.getContentResolver();
	}

	@Override
	public void updateBadge(int count) {
		// Any exception from building or sending the call, including one from a null resolver, is
		// caught and dropped, so updateBadge never throws.
		try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", SplashActivity_.class.getName());
            bundle.putInt("badgenumber", count);
            resolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge"), "change_badge", null, bundle);
        } catch (Exception e) {

        }
	}

}
