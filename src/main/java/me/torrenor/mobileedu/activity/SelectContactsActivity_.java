/*
 * Fills SelectContactsActivity's application object, two beans, three extras and its pager, tab
 * and title views, wires two clicks and a search text watcher, and posts three callbacks to the
 * main thread. onCreate swaps in this instance's notifier while init_ and the superclass onCreate
 * run; init_ fills beans and then extras, and setContentView later binds the views and calls
 * afterViews. The selection and image callbacks are reposted on handler_, so their superclass
 * bodies always run on the UI thread. The IntentBuilder_ has imagePath, message and fromThird
 * setters that write the keys injectExtras_ reads.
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
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.views.PagerSlidingTabStrip;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills SelectContactsActivity's extras, beans and views, wires its clicks and text watchers, and
 * moves its @UiThread methods to their threads. Only SelectContactsActivity_ is declared in the
 * manifest; intent(...) gives a builder with one setter per extra.
 */
public final class SelectContactsActivity_
    extends SelectContactsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The key differs from the field name imagePath, so an intent built by hand must use this
     * constant's value, not the field's name.
     */
    public final static String IMAGE_PATH_EXTRA = "pic_path";
    public final static String MESSAGE_EXTRA = "message";
    /**
     * Read with getBoolean, so it must be stored as a boolean, as the fromThird setter does.
     */
    public final static String FROM_THIRD_EXTRA = "from_third";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler; the three callbacks below post through it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans and extras are set here, before super.onCreate and before views are bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_select_contact);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application object comes from a static accessor rather than from this activity's
        // context.
        mApp = MainApp_.getInstance();
        duduMessageAction = DuduMessageActions_.getInstance_(this, this);
        eventSender = EventSender_.getInstance_(this, this);
        // Runs after the beans, at the end of init_.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged once the layout is in place.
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

    public static SelectContactsActivity_.IntentBuilder_ intent(Context context) {
        return new SelectContactsActivity_.IntentBuilder_(context);
    }

    public static SelectContactsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SelectContactsActivity_.IntentBuilder_(fragment);
    }

    public static SelectContactsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SelectContactsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabs = ((PagerSlidingTabStrip) hasViews.findViewById(R.id.tabs));
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        textView = ((TextView) hasViews.findViewById(R.id.txt_search_hint));
        mBtnRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        mBtnRightWthNumber = ((TextView) hasViews.findViewById(R.id.txt_title_right_with_number));
        // relative_title_right is bound here and also gets the contactsClick listener below.
        mLayoutRight = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        {
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SelectContactsActivity_.this.contactsClick();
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
                        // The back button is only wired, never stored in a field.
                        SelectContactsActivity_.this.btnActionBack();
                    }
                }
                );
            }
        }
        {
            // The search box is not kept in a field; the final local is captured so onSearch gets
            // both the text and its view.
            final TextView view = ((TextView) hasViews.findViewById(R.id.edt_search));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    // Left empty: only afterTextChanged is used, but TextWatcher needs all three
                    // methods.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Fires on the UI thread after every edit, setText included; clearing the
                        // box calls onSearch with an empty Editable.
                        SelectContactsActivity_.this.onSearch(s, view);
                    }
                }
                );
            }
        }
        // Runs once all six fields and three listeners are in place.
        afterViews();
    }

    private void injectExtras_() {
        // Without extras every injected field keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked on its own: extras holding only MESSAGE_EXTRA change message and
            // leave imagePath and fromThird as they were.
            if (extras_.containsKey(IMAGE_PATH_EXTRA)) {
                imagePath = extras_.getString(IMAGE_PATH_EXTRA);
            }
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = ((DuduMessage) extras_.getSerializable(MESSAGE_EXTRA));
            }
            if (extras_.containsKey(FROM_THIRD_EXTRA)) {
                // Only read when the key is present, so a missing flag does not reset fromThird to
                // false.
                fromThird = extras_.getBoolean(FROM_THIRD_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // After super.setIntent, getIntent() returns the new intent that injectExtras_ reads.
        injectExtras_();
    }

    @Override
    public void compressImagesResp(final boolean hasChatting) {
        // The flag is captured as a final copy, so the posted Runnable sees the value passed in.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SelectContactsActivity_.super.compressImagesResp(hasChatting);
            }
        }
        );
    }

    @Override
    public void onContactsSelected(final int contactsSelectedNum) {
        // Posts run in order: for calls with 3 and then 5, the superclass sees 3 first and 5 last.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SelectContactsActivity_.super.onContactsSelected(contactsSelectedNum);
            }
        }
        );
    }

    @Override
    public void onGroupSelected(final int groupSelectedNum) {
        // Same as onContactsSelected, for the group count.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SelectContactsActivity_.super.onGroupSelected(groupSelectedNum);
            }
        }
        );
    }

    /**
     * Starts SelectContactsActivity_ and carries its three extras.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectContactsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectContactsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SelectContactsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SelectContactsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment takes priority and receives the result itself; lastOptions is not
            // passed on this path.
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
                        // With an Activity context the result goes to that activity.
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

        public SelectContactsActivity_.IntentBuilder_ imagePath(String imagePath) {
            // Stored as a String under IMAGE_PATH_EXTRA, read back with getString.
            return super.extra(IMAGE_PATH_EXTRA, imagePath);
        }

        public SelectContactsActivity_.IntentBuilder_ message(DuduMessage message) {
            // Read back by injectExtras_ with getSerializable and a cast to DuduMessage.
            return super.extra(MESSAGE_EXTRA, message);
        }

        public SelectContactsActivity_.IntentBuilder_ fromThird(boolean fromThird) {
            // Returns the builder, so the setters chain before start() or startForResult.
            return super.extra(FROM_THIRD_EXTRA, fromThird);
        }

    }

}
