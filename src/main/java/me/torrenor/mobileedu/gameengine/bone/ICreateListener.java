/*
 * Callback for the outcome of a create operation, reporting one of three event codes.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ICreateListener {
    int FINISH = 1;
    int FAIL = 2;
    int CANCEL = 3;

    /**
     * Source retention lets lint check int arguments against these constants, but nothing remains
     * at runtime.
     */
    @IntDef({FINISH, FAIL, CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    @interface CreateEvent {
    }

    void onCreateEvent(@CreateEvent int event);
}
