// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (the served 6.1.4 jar lacks
// onEventDuration): events and page times are not kept.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
