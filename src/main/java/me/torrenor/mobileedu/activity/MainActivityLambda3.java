/*
 * Turns a MainActivity and a BaseChatView into a NormalCallback: onCallback calls the activity's
 * _lambda$exitChat$84 with the view captured when the callback was made. lambdaFactory$ builds a
 * new instance on each call, and both bound values stay fixed because the fields are final.
 */
package me.torrenor.mobileedu.activity;

import me.torrenor.mobileedu.activity.view.BaseChatView;
import me.torrenor.mobileedu.listener.NormalCallback;

/**
 * Callback used by MainActivity when exiting a chat view.
 */
final class MainActivityLambda3 implements NormalCallback {

    private final MainActivity activity;
    /**
     * The chat view bound at creation and handed back on each callback.
     */
    private final BaseChatView view;

    private MainActivityLambda3(MainActivity activity, BaseChatView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onCallback() {
        activity._lambda$exitChat$84(view);
    }

    private static NormalCallback get$Lambda(MainActivity activity, BaseChatView view) {
        return new MainActivityLambda3(activity, view);
    }

    public static NormalCallback lambdaFactory$(MainActivity activity, BaseChatView view) {
        return new MainActivityLambda3(activity, view);
    }
}
