// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient (not served here). Xiaomi push is
// not available: registering gives no token, and there are no push notifications to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void clearNotification(Context context) {
    }
}
