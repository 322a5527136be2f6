/*
 * Extends LocalMessageUtils by filling its inherited collaborator fields from a context and an
 * optional root object. Each getInstance_ call builds a new instance, and the constructor runs
 * init_ straight away. init_ creates every helper through its own factory and passes this object
 * as the root. rebind replaces the context and repeats that setup.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.MessageSendActions_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

public class LocalMessageUtils_
    extends LocalMessageUtils
{

    private Context context_;
    /**
     * Stored as given; the one-argument getInstance_ passes null here.
     */
    private Object rootFragment_;

    private LocalMessageUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Returns a new object on every call, so two callers never share helpers.
     */
    public static LocalMessageUtils_ getInstance_(Context context, Object rootFragment) {
        return new LocalMessageUtils_(context, rootFragment);
    }

    public static LocalMessageUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // These fields belong to LocalMessageUtils; calling init_ again replaces them all with new
        // objects.
        userInfoSp = new UserInfoSP_(context_);
        app = MainApp_.getInstance();
        context = context_;
        dbHandler = DBHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        messageSendActions = MessageSendActions_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
    }

    /**
     * The root object is kept, and every helper is rebuilt with the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
