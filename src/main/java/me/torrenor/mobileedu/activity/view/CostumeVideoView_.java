/*
 * Extends CostumeVideoView so it can be built from code or inflated, and moves loadBitmap off the
 * calling thread. Each constructor runs init_, and each build factory constructs the view and then
 * calls onFinishInflate itself, so the view-changed notification fires either way. loadBitmap
 * hands the superclass implementation to BackgroundExecutor and returns at once, passing any
 * throwable to the default uncaught-exception handler.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.model.Costume;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class CostumeVideoView_
        extends CostumeVideoView
        implements HasViews {

    /**
     * Stops onFinishInflate from notifying more than once when both the inflater and a build
     * factory call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CostumeVideoView_(Context context) {
        super(context);
        init_();
    }

    public CostumeVideoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CostumeVideoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * No layout inflater runs for a view made in code, so this calls onFinishInflate to finish
     * setup before returning.
     */
    public static CostumeVideoView build(Context context) {
        CostumeVideoView_ instance = new CostumeVideoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance notifier is installed and the previous one is restored at once, with
        // nothing registered in between.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CostumeVideoView build(Context context, AttributeSet attrs) {
        CostumeVideoView_ instance = new CostumeVideoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CostumeVideoView build(Context context, AttributeSet attrs, int defStyle) {
        CostumeVideoView_ instance = new CostumeVideoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void loadBitmap(final Costume costume, final boolean failOperate) {
        // Tasks sharing this serial name run one after another, so bitmap loads from every
        // instance queue up instead of running in parallel; the caller gets no signal of
        // completion.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load.costume.bitmap") {
            @Override
            public void execute() {
                try {
                    CostumeVideoView_.super.loadBitmap(costume, failOperate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
