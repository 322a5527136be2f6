/*
 * Passes close on to MainActivity's static _lambda$onRestoreInstanceState$85 method. It holds no
 * state, so lambdaFactory$ returns one shared instance.
 */
package me.torrenor.mobileedu.activity;

import android.support.v4.app.FragmentActivity;

import me.torrenor.mobileedu.activity.view.interfaces.IClosable;

/**
 * Shared closable used by MainActivity when restoring instance state.
 */
final class MainActivityLambda4 implements IClosable {

    private MainActivityLambda4() {}

    @Override
    public void close(FragmentActivity fragmentActivity, boolean flag) {
        MainActivity._lambda$onRestoreInstanceState$85(fragmentActivity, flag);
    }

    public static IClosable lambdaFactory$() {
        return instance;
    }

    /**
     * Created when the class is initialised; every lambdaFactory$ call returns this same instance.
     */
    private static final MainActivityLambda4 instance = new MainActivityLambda4();
}
