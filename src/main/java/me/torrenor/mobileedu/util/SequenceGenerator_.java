/*
 * Holds the one SequenceGenerator of the process, created on the first getInstance_ call from that
 * call's application context. Every later call gets the same object, so all ids come from one
 * lastSequence and keep increasing.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class SequenceGenerator_
        extends SequenceGenerator {
    private Context context_;
    private Object view_;
    private static SequenceGenerator_ instance_;

    private SequenceGenerator_(Context context, Object viewContext) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    /**
     * Later calls return the stored instance without locking; only the first creation goes through
     * the synchronized newInstance_.
     */
    public static SequenceGenerator_ getInstance_(Context context, Object viewContext) {
        SequenceGenerator_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    /**
     * Checking again under the lock keeps two threads that both saw null from creating two
     * generators.
     */
    public static synchronized SequenceGenerator_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SequenceGenerator_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
    }

    public static SequenceGenerator_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
