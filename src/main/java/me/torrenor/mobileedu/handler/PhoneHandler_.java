/*
 * Builds a new PhoneHandler on every call instead of sharing one, keeping the given context and
 * view. init_ has nothing to wire, because the handler reads only the runtime and the CPU clock
 * file.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class PhoneHandler_ extends PhoneHandler {

    private Context context_;
    private Object view_;

    private PhoneHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static PhoneHandler_ getInstance_(Context context, Object view) {
        return new PhoneHandler_(context, view);
    }

    public static PhoneHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
