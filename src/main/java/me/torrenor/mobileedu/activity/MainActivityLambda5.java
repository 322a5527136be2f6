/*
 * Wraps a MainActivity as a Runnable whose run calls the activity's
 * _lambda$onReceiveRejectByOther$86; lambdaFactory$ returns a new instance bound to the given
 * activity.
 */
package me.torrenor.mobileedu.activity;

/**
 * Runnable used by MainActivity when the other side rejects.
 */
final class MainActivityLambda5 implements Runnable {

    private final MainActivity activity;

    private MainActivityLambda5(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity._lambda$onReceiveRejectByOther$86();
    }

    private static Runnable get$Lambda(MainActivity activity) {
        return new MainActivityLambda5(activity);
    }

    public static Runnable lambdaFactory$(MainActivity activity) {
        return new MainActivityLambda5(activity);
    }
}
