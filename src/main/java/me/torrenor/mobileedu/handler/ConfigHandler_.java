/*
 * Builds a new ConfigHandler on each call. It gives the handler one instance of each preference
 * class on the passed context and then runs afterInject, so prefs is open and the screen size is
 * stored before the object is returned.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.PushSP_;
import me.torrenor.mobileedu.sp.RegisterInfoSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SettingSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

public class ConfigHandler_ extends ConfigHandler {

    private Context context_;
    private Object view_;

    private ConfigHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ConfigHandler_ getInstance_(Context context, Object view) {
        return new ConfigHandler_(context, view);
    }

    public static ConfigHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        sessionSp = new SessionSP_(context_);
        lastSessionSp = new LastSessionSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        universalSp = new UniversalSP_(context_);
        registerInfoSp = new RegisterInfoSP_(context_);
        phoneSp = new PhoneSP_(context_);
        screenSp = new ScreenSP_(context_);
        settingSp = new SettingSP_(context_);
        costumSp = new CostumSP_(context_);
        pushSp = new PushSP_(context_);
        // context is set before afterInject, which reads it to open the private file and to get
        // the display metrics.
        context = context_;
        afterInject();
    }

    /**
     * Rebuilds every preference object on the new context and runs afterInject again, which also
     * rewrites the stored screen size.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
