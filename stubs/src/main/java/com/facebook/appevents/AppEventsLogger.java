// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: events are not kept.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
