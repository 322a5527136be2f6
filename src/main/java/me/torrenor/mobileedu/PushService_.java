/*
 * Subclass of PushService whose static intent builder targets PushService_, so callers start the
 * service through this class with a fluent builder.
 */
package me.torrenor.mobileedu;

import android.annotation.SuppressLint;
import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

@SuppressLint("Registered")
public class PushService_ extends PushService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, PushService_.class);
        }

    }

}
