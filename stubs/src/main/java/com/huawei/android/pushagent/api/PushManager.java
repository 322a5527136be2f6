// Stand-in for Huawei push's com.huawei.android.pushagent.api.PushManager (not served here). Huawei
// push is not available: asking for a token gives none.
package com.huawei.android.pushagent.api;

import android.content.Context;

public final class PushManager {

    private PushManager() {
    }

    public static void requestToken(Context context) {
    }
}
