// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. GCM is not
// available here: registration gives no token.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        return null;
    }
}
