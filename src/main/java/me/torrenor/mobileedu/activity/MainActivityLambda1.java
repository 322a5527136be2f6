/*
 * Turns a MainActivity into an IClosable: close passes its fragment activity and flag straight to
 * the activity's _lambda$onEnterSingleChat$82 method. The constructor is private, so instances
 * come from lambdaFactory$, which makes a new one on each call.
 */
package me.torrenor.mobileedu.activity;

import android.support.v4.app.FragmentActivity;

import me.torrenor.mobileedu.activity.view.interfaces.IClosable;

/**
 * Closable used by MainActivity when entering a single chat.
 */
final class MainActivityLambda1 implements IClosable {

    /**
     * The activity that each close call is passed on to.
     */
    private final MainActivity activity;

    private MainActivityLambda1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void close(FragmentActivity fragmentActivity, boolean flag) {
        activity._lambda$onEnterSingleChat$82(fragmentActivity, flag);
    }

    private static IClosable get$Lambda(MainActivity activity) {
        return new MainActivityLambda1(activity);
    }

    public static IClosable lambdaFactory$(MainActivity activity) {
        return new MainActivityLambda1(activity);
    }
}
