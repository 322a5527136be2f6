/*
 * Wraps GroupInfoEditActivity so that its injected parts exist before its code uses them. onCreate
 * makes this activity's notifier current and runs init_ for the listener, the GroupActions_ bean
 * and the "group" extra. It then calls BaseActivity's onCreate, restores the notifier and sets the
 * layout, which triggers onViewChanged to bind three fields, wire Save and Back, and call
 * afterViews. modifyGroupNameAndDescriptionResp is posted to the main looper, and IntentBuilder_
 * starts this class with the DuduGroup extra.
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
import android.widget.EditText;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.database.entity.DuduGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills GroupInfoEditActivity's extra, bean and views, wires its clicks, and moves its @UiThread
 * method to the main thread. Only GroupInfoEditActivity_ is declared in the manifest.
 */
public final class GroupInfoEditActivity_
    extends GroupInfoEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_ and written by IntentBuilder_.group.
     */
    public final static String GROUP_EXTRA = "group";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler for the posted save answer.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current while init_ registers listeners, and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_group_info_edit);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        groupActions = GroupActions_.getInstance_(this, this);
        // The group must be read before setContentView, since afterViews reads its name and
        // description.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after inflating, so onViewChanged binds the fields and runs afterViews for each
        // layout set.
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

    public static GroupInfoEditActivity_.IntentBuilder_ intent(Context context) {
        return new GroupInfoEditActivity_.IntentBuilder_(context);
    }

    public static GroupInfoEditActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupInfoEditActivity_.IntentBuilder_(fragment);
    }

    public static GroupInfoEditActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupInfoEditActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editGroupName = ((EditText) hasViews.findViewById(R.id.edit_group_name));
        editGroupDesp = ((EditText) hasViews.findViewById(R.id.edit_group_desp));
        txtTitleRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        {
            // The whole relative_title_right area saves, not just the txt_title_right label that
            // afterViews makes visible.
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupInfoEditActivity_.this.saveClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relative_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupInfoEditActivity_.this.backClick();
                    }
                }
                );
            }
        }
        // Runs once every field and listener is set.
        afterViews();
    }

    @Override
    void modifyGroupNameAndDescriptionResp(final String groupId, final int resultCode) {
        // Whatever thread calls it, the response body runs on the main thread in a later message,
        // where the dialog is closed and the screen may finish.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupInfoEditActivity_.super.modifyGroupNameAndDescriptionResp(groupId, resultCode);
            }
        }
        );
    }

    private void injectExtras_() {
        // Without extras or the "group" key the field keeps its value, so a new intent lacking the
        // key leaves the old group in place.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GROUP_EXTRA)) {
                group = (DuduGroup) extras_.getSerializable(GROUP_EXTRA);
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

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupInfoEditActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupInfoEditActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GroupInfoEditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupInfoEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Routes are tried in this order: support fragment without options, platform fragment
            // with options from API 16, Activity through ActivityCompat, else plain startActivity,
            // where requestCode is dropped. A builder made from an Activity, for example, reaches
            // ActivityCompat with the same request code.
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
         * Puts the group into the intent as a Serializable under GROUP_EXTRA and returns the
         * builder for chaining.
         */
        public GroupInfoEditActivity_.IntentBuilder_ group(DuduGroup group) {
            return super.extra(GROUP_EXTRA, group);
        }

    }

}
