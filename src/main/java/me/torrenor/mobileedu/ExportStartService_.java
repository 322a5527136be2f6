/*
 * Generated AndroidAnnotations subclass that gives callers an intent builder targeting this
 * subclass, so starting the service goes through the enhanced class.
 */
package me.torrenor.mobileedu;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public class ExportStartService_
        extends ExportStartService
{


    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // The builder must name the generated subclass, not ExportStartService.
            super(context, ExportStartService_.class);
        }

    }

}
