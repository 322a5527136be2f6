/*
 * Builds a new ContactIntentParser for each getInstance_ call and copies context_ into the context
 * field that parserIntent queries with.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class ContactIntentParser_ extends ContactIntentParser {

    private Context context_;
    private Object view_;

    private ContactIntentParser_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ContactIntentParser_ getInstance_(Context context, Object view) {
        return new ContactIntentParser_(context, view);
    }

    public static ContactIntentParser_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
    }

    /**
     * The query context is only set through init_, so rebind repeats it; assigning context_ alone
     * would leave the old context in use.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
