/*
 * Subclass of GcmIntentService that supplies its session preferences and vibrator, plus a builder
 * for intents that start this class.
 */
package me.torrenor.mobileedu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

import me.torrenor.mobileedu.sp.SessionSP_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

@SuppressLint("Registered")
public class GcmIntentService_
    extends GcmIntentService
{

    public static GcmIntentService_.IntentBuilder_ intent(Context context) {
        return new GcmIntentService_.IntentBuilder_(context);
    }

    private void init_() {
        sessionSp = new SessionSP_(this);
        vibrator = ((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE));
    }

    public void onCreate() {
        // init_ runs before super.onCreate, so the base class already sees sessionSp and vibrator
        // set.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<GcmIntentService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            // The builder's intents name GcmIntentService_, the class that does the field setup.
            super(context, GcmIntentService_.class);
        }

    }

}
