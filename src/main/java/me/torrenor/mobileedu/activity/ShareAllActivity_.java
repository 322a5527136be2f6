/*
 * Wires ShareAllActivity at startup: init_ registers this activity as the view-change listener and
 * sets the app, contactsActions and dialogHandle beans and the game id extra before the base
 * onCreate runs. setContentView then binds layoutTitle and calls afterViews.
 * responseOfShareContent is re-posted to the main looper, so the base method always runs on the UI
 * thread whichever thread calls it. The static intent(...) factories return IntentBuilder_, which
 * writes the game id extra and starts the screen from a context, a platform fragment or a support
 * fragment.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.util.DialogHandle_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills ShareAllActivity's extras, beans and views and moves its @UiThread methods to their
 * threads. Only ShareAllActivity_ is declared in the manifest; intent(...) gives a builder with one
 * setter per extra.
 */
public final class ShareAllActivity_
    extends ShareAllActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * IntentBuilder_.gameId writes under this key and injectExtras_ reads it, so both sides must
     * use the same string.
     */
    public final static String GAME_ID_EXTRA = "game_id";
    /**
     * Holds the listener registered in init_; notifyViewChanged on it calls onViewChanged after
     * each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread even when the poster
     * is on another thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier current, so the registration in init_
        // lands on it; the previous notifier is put back once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans and extras are set before super.onCreate, so code in the base onCreate can already
        // read app, contactsActions, dialogHandle and gameId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_invite);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        contactsActions = ContactsActions_.getInstance_(this, this);
        dialogHandle = DialogHandle_.getInstance_(this, this);
        // Runs last in init_; when the intent has no extras or no game_id key, gameId keeps its
        // field default.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call lets onViewChanged find views in the new content; all
        // three overloads do this, so any form of setContentView rebinds the views and runs
        // afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews of AndroidAnnotations 3.3 declares findViewById returning View; the platform's
     * method is generic, so this plain override is what implements it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * The Context form starts with that context; the two fragment forms also keep the fragment so
     * startForResult can return the result to it.
     */
    public static ShareAllActivity_.IntentBuilder_ intent(Context context) {
        return new ShareAllActivity_.IntentBuilder_(context);
    }

    public static ShareAllActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ShareAllActivity_.IntentBuilder_(fragment);
    }

    public static ShareAllActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ShareAllActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the current layout lacks the id, leaving layoutTitle
        // null; a view of another type throws ClassCastException here.
        layoutTitle = ((RelativeLayout) hasViews.findViewById(R.id.layout_title));
        // afterViews runs only after the field is bound, and again on every later setContentView.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent started without extras, hence the null check before
        // any key lookup.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // containsKey keeps gameId untouched when the key is missing, instead of overwriting
            // it with getInt's default of 0.
            if (extras_.containsKey(GAME_ID_EXTRA)) {
                gameId = extras_.getInt(GAME_ID_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void responseOfShareContent(final int code, final String shareDesc, final String shareClickUrl, final String shareImgUrl) {
        // The call returns at once; the base method runs later on the main thread with the same
        // four values, which are final so the runnable can capture them.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShareAllActivity_.super.responseOfShareContent(code, shareDesc, shareClickUrl, shareImgUrl);
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShareAllActivity_.IntentBuilder_>
    {

        /**
         * Each fragment constructor sets just its own field, so at most one of these two is
         * non-null and the Context constructor leaves both null.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShareAllActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must already
            // be attached when intent(fragment) is called.
            super(fragment.getActivity(), ShareAllActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ShareAllActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Target order: support fragment, then platform fragment, then an Activity context; a
            // plain context only starts the screen, requestCode is unused and no result comes
            // back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The platform fragment call that takes options exists from API 16; older
                    // devices start without lastOptions.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat forwards lastOptions where the platform supports them.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        /**
         * Stores the int under GAME_ID_EXTRA and returns the builder for chaining; for example
         * intent(ctx).gameId(7).start() makes injectExtras_ set gameId to 7.
         */
        public ShareAllActivity_.IntentBuilder_ gameId(int gameId) {
            return super.extra(GAME_ID_EXTRA, gameId);
        }

    }

}
