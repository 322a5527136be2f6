/*
 * Lazily builds one shared ContactInfoUtils and injects the application object into it.
 * getInstance_ reads the volatile field first. Only when the field is still empty does it enter
 * the synchronized newInstance_, which checks again before creating.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class ContactInfoUtils_
    extends ContactInfoUtils
{

    private Context context_;
    private Object view_;

    private ContactInfoUtils_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    private void init_() {
        // Fills the @App field from the application's own static accessor, not from the passed
        // context.
        app = MainApp_.getInstance();
    }

    public static synchronized ContactInfoUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            // The object is fully initialised before it is stored in the volatile field. A thread
            // that sees a non-null instance_ therefore also sees app set.
            ContactInfoUtils_ created = new ContactInfoUtils_(context.getApplicationContext(), null);
            created.init_();
            instance_ = created;
        }
        return instance_;
    }

    public static ContactInfoUtils_ getInstance_(Context context, Object view) {
        // This check is unsynchronized. Two threads may both reach newInstance_, whose
        // synchronized re-check lets only the first one create.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            return newInstance_(context);
        }
        return instance_;
    }

    public static ContactInfoUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private static volatile ContactInfoUtils_ instance_;

}
