/*
 * Completes AvatarLocalPreviewActivity at run time. Before the base onCreate it creates the voip,
 * project, camera and file helpers. Once a layout is set, it binds the eight views, wires the name
 * button and calls afterViews. While onCreate runs, a notifier held by this instance is the
 * current one, so every setContentView overload leads to onViewChanged. initAnimationNameList is
 * re-posted to the main thread. The nested IntentBuilder_ starts the page from a context, a
 * platform fragment or a support fragment.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.FileUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills AvatarLocalPreviewActivity's beans and views, wires its clicks, and moves its @UiThread
 * methods to their threads. Only AvatarLocalPreviewActivity_ is declared in the manifest.
 */
public final class AvatarLocalPreviewActivity_
    extends AvatarLocalPreviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the view-changed listeners registered while onCreate runs; each setContentView
     * overload fires it, so the fields are bound again whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so whatever is posted through it runs on the UI thread, whichever
     * thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current for the registration in init_ and for anything
        // registered during the base onCreate; the previous notifier is kept so it can be put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so the helper fields are already set when that code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so listeners registered later by other components are
        // not added to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_avatar_local_preview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the helper fields declared in AvatarLocalPreviewActivity, each obtained for this
        // activity.
        voipAndroidManager = VoipAndroidManager_.getInstance_(this, this);
        dbProjectFactory = DBProjectFactory_.getInstance_(this, this);
        cameraHandler = CameraHandler_.getInstance_(this, this);
        fileUtils = FileUtils_.getInstance_(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires only after the platform has inflated the layout, so the lookups in onViewChanged
        // find the new views.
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

    public static AvatarLocalPreviewActivity_.IntentBuilder_ intent(Context context) {
        return new AvatarLocalPreviewActivity_.IntentBuilder_(context);
    }

    public static AvatarLocalPreviewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AvatarLocalPreviewActivity_.IntentBuilder_(fragment);
    }

    public static AvatarLocalPreviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AvatarLocalPreviewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the current layout lacks that id, and the cast passes the null
        // through; these fields are overwritten on every content change.
        rootLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_avatar_local_preview));
        nameButton = ((Button) hasViews.findViewById(R.id.avatar_local_preview_name_button));
        nameEditText = ((EditText) hasViews.findViewById(R.id.avatar_local_preview_name_editText));
        cameraSwitch = ((Switch) hasViews.findViewById(R.id.avatar_local_preview_switch));
        audioSwitch = ((Switch) hasViews.findViewById(R.id.avatar_local_preview_audio_switch));
        textureSwitch = ((Switch) hasViews.findViewById(R.id.avatar_local_preview_texture2_switch));
        projectNameRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.avatar_local_preview_recyclerView));
        animationNameRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.avatar_local_preview_animation_recyclerView));
        {
            View view = hasViews.findViewById(R.id.avatar_local_preview_name_button);
            // The listener is attached only when the button exists in the layout; without it, taps
            // are simply not wired and nothing fails.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AvatarLocalPreviewActivity_.this.nameButtonClicked();
                    }
                }
                );
            }
        }
        // Called last, so afterViews sees every field bound and the click listener in place.
        afterViews();
    }

    @Override
    void initAnimationNameList(final Costume costume) {
        // Always posts, even when called on the main thread, so the work runs on a later turn of
        // the main loop and never synchronously. costume is final so the Runnable can capture it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // Calls the parent's body directly; calling initAnimationNameList here would
                // re-enter this override and post again without end.
                AvatarLocalPreviewActivity_.super.initAnimationNameList(costume);
            }
        }
        );
    }

    /**
     * Builds the Intent for AvatarLocalPreviewActivity_ and remembers which fragment, if any,
     * asked for it, so a result goes back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AvatarLocalPreviewActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AvatarLocalPreviewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because its activity is the context the Intent is
            // built with.
            super(fragment.getActivity(), AvatarLocalPreviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AvatarLocalPreviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context. Only a plain Context falls back to startActivity, where requestCode goes
            // unused because no result can come back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload that takes an options Bundle exists only from API 16; older
                    // systems get the call without lastOptions.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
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

    }

}
