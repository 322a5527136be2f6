/*
 * Subclass that feeds ImagePreviewActivity its two intent extras and its views, then runs its
 * afterViews once the layout is set. onCreate swaps in this activity's own OnViewChangedNotifier,
 * registers itself and copies the extras into previewType and picUrl before the parent's onCreate
 * runs, then restores the previous notifier. Each setContentView call fires that notifier, so
 * onViewChanged binds imagePreview, hooks both tap targets to backClick and ends with afterViews.
 * Callers build the launching intent through the static intent(...) factories and IntentBuilder_,
 * whose previewType and picUrl setters write the same keys that injectExtras_ reads.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.PreviewType;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills ImagePreviewActivity's extras and views and wires its clicks. Only ImagePreviewActivity_
 * is declared in the manifest.
 */
public final class ImagePreviewActivity_
    extends ImagePreviewActivity
    implements HasViews, OnViewChangedListener
{

    public final static String PREVIEW_TYPE_EXTRA = "preview_type";
    public final static String PIC_URL_EXTRA = "pic_url";
    /**
     * One notifier per activity instance; replaceNotifier makes it the static current one only for
     * the span of init_ and super.onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back afterwards;
        // the registration in init_ goes to whichever notifier is current at that moment, here
        // this activity's own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so previewType and picUrl already hold the intent's values
        // while BaseActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_image_preview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * The parent inflates the layout first and only then does the notifier call onViewChanged, so
     * the views exist when they are looked up; a second setContentView call binds the views and
     * runs afterViews a second time.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same order as the int overload, for a ready-made view with layout params.
     */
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
     * Each factory returns a fresh builder for one launch, as in
     * ImagePreviewActivity_.intent(ctx).previewType(t).picUrl(url).startForResult(code).
     */
    public static ImagePreviewActivity_.IntentBuilder_ intent(Context context) {
        return new ImagePreviewActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment forms keep the fragment, so startForResult launches through it and the result
     * returns to the fragment's onActivityResult.
     */
    public static ImagePreviewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ImagePreviewActivity_.IntentBuilder_(fragment);
    }

    public static ImagePreviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ImagePreviewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes image_preview is a CGImageView; if the layout has no such id the field
        // stays null.
        imagePreview = ((CGImageView) hasViews.findViewById(R.id.image_preview));
        {
            // Looked up again for the click hook; the null check means a layout without this id
            // just gets no listener. A tap on the picture closes the page, as the back control
            // does.
            View view = hasViews.findViewById(R.id.image_preview);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ImagePreviewActivity_.this.backClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.image_pre_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ImagePreviewActivity_.this.backClick();
                    }
                }
                );
            }
        }
        // Called last, so afterViews sees imagePreview bound and both extras already injected.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, and then both fields keep
        // their current values, null on a first start.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // With the containsKey guards, a later intent that omits a key keeps the old value; a
            // missing preview type leaves null, which the parent's check treats as not SINGLE, so
            // it loads ORIGINAL.
            if (extras_.containsKey(PREVIEW_TYPE_EXTRA)) {
                // The cast throws ClassCastException if anything other than a PreviewType was
                // stored under this key.
                previewType = (PreviewType) extras_.getSerializable(PREVIEW_TYPE_EXTRA);
            }
            if (extras_.containsKey(PIC_URL_EXTRA)) {
                picUrl = extras_.getString(PIC_URL_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // Super runs first so getIntent inside injectExtras_ returns the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImagePreviewActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of the two; startForResult checks them in this
         * order to pick who launches.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImagePreviewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The builder's context is the fragment's host activity; the fragment itself is kept
            // for the launch.
            super(fragment.getActivity(), ImagePreviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImagePreviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The order is support fragment, then platform fragment, then an Activity context, then
         * any other context. The support path passes no options, and the platform fragment passes
         * them only from API 16. A context that is not an Activity cannot receive a result, so
         * requestCode is dropped and a plain startActivity is used.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat chooses by API level whether the options bundle can be
                        // passed.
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
         * Stored as a Serializable extra under PREVIEW_TYPE_EXTRA; returns the builder so the
         * calls can be chained.
         */
        public ImagePreviewActivity_.IntentBuilder_ previewType(PreviewType previewType) {
            return super.extra(PREVIEW_TYPE_EXTRA, previewType);
        }

        public ImagePreviewActivity_.IntentBuilder_ picUrl(String picUrl) {
            return super.extra(PIC_URL_EXTRA, picUrl);
        }

    }

}
