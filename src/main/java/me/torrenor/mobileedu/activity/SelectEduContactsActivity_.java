/*
 * Subclasses SelectEduContactsActivity so that the app and message-action beans and the three
 * intent extras are set before the parent's onCreate runs. Once the layout is set, onViewChanged
 * binds the title-bar views, hooks two clicks and then calls afterViews. The static notifier swap
 * in onCreate is what lets setContentView's notification reach onViewChanged. Three callbacks are
 * reposted through handler_ to the main looper, so the parent's code for them always runs on the
 * UI thread. IntentBuilder_ carries the extras and starts the activity from a support fragment, a
 * platform fragment or a context.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills SelectEduContactsActivity's extras, beans and views, wires its clicks, and moves its
 * @UiThread methods to their threads. Only SelectEduContactsActivity_ is declared in the manifest;
 * intent(...) gives a builder with one setter per extra.
 */
public final class SelectEduContactsActivity_
    extends SelectEduContactsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys under which IntentBuilder_ writes and injectExtras_ reads the extras; both sides must
     * use the same strings, and the image path key is not spelled like its field.
     */
    public final static String MESSAGE_EXTRA = "message";
    public final static String FROM_THIRD_EXTRA = "from_third";
    public final static String IMAGE_PATH_EXTRA = "pic_path";
    /**
     * Collects the listeners registered while it is the current static notifier; each
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * calls the callbacks below.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier current and returns the old one; init_
        // registers with it, and the old one is put back after super.onCreate so later
        // registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mApp, duduMessageAction and the extra fields are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_select_edu_contact);
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier, which onCreate ensures;
     * otherwise onViewChanged would never be called.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        duduMessageAction = DuduMessageActions_.getInstance_(this, this);
        injectExtras_();
    }

    /**
     * Each overload notifies only after the layout is in place, so onViewChanged can find views;
     * calling any overload again rebinds the fields, adds fresh click listeners and runs
     * afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Entry point for callers: for example intent(ctx).message(m).fromThird(true).start() builds
     * an intent for this class carrying two of the three extras.
     */
    public static SelectEduContactsActivity_.IntentBuilder_ intent(Context context) {
        return new SelectEduContactsActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variants keep the fragment, so startForResult sends the result to that fragment
     * rather than to its activity.
     */
    public static SelectEduContactsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SelectEduContactsActivity_.IntentBuilder_(fragment);
    }

    public static SelectEduContactsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SelectEduContactsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Called through notifyViewChanged; a field becomes null when the layout lacks its id, and a
     * cast throws ClassCastException when the view has another type.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mBtnRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        mBtnRightWthNumber = ((TextView) hasViews.findViewById(R.id.txt_title_right_with_number));
        mLayoutRight = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        ivTitleBack = ((ImageView) hasViews.findViewById(R.id.img_title_back));
        {
            // The same id as mLayoutRight is looked up again here to attach the click.
            View view = hasViews.findViewById(R.id.relative_title_right);
            // A listener is attached only when the view exists, so a layout without the id gets no
            // handler and no error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SelectEduContactsActivity_.this.contactsClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_action_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SelectEduContactsActivity_.this.btnActionBack();
                    }
                }
                );
            }
        }
        // Runs last, after every field above is assigned and both listeners are set.
        afterViews();
    }

    /**
     * Each field is set only when its key is present, so a missing key keeps the field's current
     * value; a null extras bundle leaves all three untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                // Throws ClassCastException when the stored value is not a DuduMessage; a key
                // stored with null gives null.
                message = ((DuduMessage) extras_.getSerializable(MESSAGE_EXTRA));
            }
            if (extras_.containsKey(FROM_THIRD_EXTRA)) {
                // Bundle.getBoolean returns false when the stored value is not a boolean.
                fromThird = extras_.getBoolean(FROM_THIRD_EXTRA);
            }
            if (extras_.containsKey(IMAGE_PATH_EXTRA)) {
                imagePath = extras_.getString(IMAGE_PATH_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // For keys absent from the new intent, the values taken from the old intent stay in place.
        injectExtras_();
    }

    @Override
    public void onContactsSelected(final int num) {
        // post always queues, even on the main thread, so the parent's method runs on a later loop
        // turn and not inside this call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches SelectEduContactsActivity's method; calling
                // onContactsSelected here instead would post again without end.
                SelectEduContactsActivity_.super.onContactsSelected(num);
            }
        }
        );
    }

    @Override
    public void compressImagesResp(final boolean isSucc) {
        // Queued the same way, so the caller returns before the parent's compressImagesResp runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SelectEduContactsActivity_.super.compressImagesResp(isSucc);
            }
        }
        );
    }

    @Override
    public void onNextBtnEnable(final boolean isEnable) {
        // Queued the same way; successive calls run in the order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SelectEduContactsActivity_.super.onNextBtnEnable(isEnable);
            }
        }
        );
    }

    /**
     * Holds the intent being built and at most one fragment; the constructor used decides which
     * start path startForResult takes.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectEduContactsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectEduContactsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SelectEduContactsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SelectEduContactsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries a support fragment, then a platform fragment, then an Activity context, then a
         * plain context. Example: built with a Context that is not an Activity, startForResult(5)
         * ends in context.startActivity, so the code 5 is not passed on.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This branch passes no options, so lastOptions set on the builder is not used.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Fragment.startActivityForResult with a Bundle exists from API 16; below that
                    // the options are left out.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat passes the options only on platform versions that accept
                        // them.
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
         * Stored as a Serializable extra; injectExtras_ reads it back with getSerializable under
         * the same key.
         */
        public SelectEduContactsActivity_.IntentBuilder_ message(DuduMessage message) {
            return super.extra(MESSAGE_EXTRA, message);
        }

        public SelectEduContactsActivity_.IntentBuilder_ fromThird(boolean fromThird) {
            return super.extra(FROM_THIRD_EXTRA, fromThird);
        }

        public SelectEduContactsActivity_.IntentBuilder_ imagePath(String imagePath) {
            return super.extra(IMAGE_PATH_EXTRA, imagePath);
        }

    }

}
