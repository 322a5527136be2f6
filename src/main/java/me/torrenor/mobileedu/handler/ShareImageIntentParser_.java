/*
 * Builds a new parser on each call and gives it the context it queries the content resolver with;
 * rebind swaps that context by running init_ again.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class ShareImageIntentParser_ extends ShareImageIntentParser {

    private Context context_;
    private Object view_;

    private ShareImageIntentParser_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ShareImageIntentParser_ getInstance_(Context context, Object view) {
        return new ShareImageIntentParser_(context, view);
    }

    public static ShareImageIntentParser_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * The parser's query uses this context, so it has to be set before parserIntent runs.
     */
    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
