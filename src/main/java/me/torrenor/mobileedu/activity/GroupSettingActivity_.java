/*
 * Runs GroupSettingActivity's setup in a fixed order around the platform lifecycle. onCreate
 * installs its own view-change notifier, injects the beans and the group extra through init_, runs
 * the parent onCreate, registers the refresh receiver and then calls setContentView. That call
 * fires onViewChanged, which binds fields, attaches click listeners and finally calls afterViews.
 * Server answers reach the overridden response methods, which post the parent's body to a
 * main-thread handler. The static intent methods return an IntentBuilder_ that puts the group into
 * the starting intent.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills GroupSettingActivity's extra, beans and views, wires its clicks and activity results,
 * registers its local broadcast receiver from onCreate to onDestroy, and moves its @UiThread
 * methods to the main thread. Only GroupSettingActivity_ is declared in the manifest.
 */
public final class GroupSettingActivity_
    extends GroupSettingActivity
    implements HasViews, OnViewChangedListener
{

    public final static String GROUP_EXTRA = "group";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted body runs on the UI thread, always a loop turn
     * later, even when posted from the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * LocalBroadcastManager delivers on the main thread, so refreshGroup can touch the views
     * directly.
     */
    private final BroadcastReceiver refreshGroupReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            GroupSettingActivity_.this.refreshGroup();
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, registerOnViewChangedListener calls made during init_
        // attach to it. The old notifier is put back before setContentView, which uses the field
        // directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, because GroupSettingActivity.onCreate calls
        // eventSender.register and needs the bean already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered after the parent onCreate and removed in onDestroy before the parent's, so
        // the receiver lives for the whole activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshGroupReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_group_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        groupActions = GroupActions_.getInstance_(this, this);
        dbHandler = DBHandler_.getInstance_(this, this);
        eventSender = EventSender_.getInstance_(this, this);
        fileHandler = FileHandler_.getInstance_(this, this);
        injectExtras_();
        // The three actions match the parent's @Receiver list; a local broadcast of any of them
        // reaches refreshGroup.
        intentFilter1_.addAction("me.torrenor.mobilecg_group_refresh");
        intentFilter1_.addAction("me.torrenor.mobilecg_group_info_update");
        intentFilter1_.addAction("me.torrenor.mobilecg_group_contact_refresh");
    }

    /**
     * Views exist only after super.setContentView, so the notify comes second. Each call of any
     * overload binds again and runs afterViews again.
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
     * There are three entry points: a context, a platform fragment or a support fragment. With a
     * fragment, its activity serves as the context and the fragment is kept for startForResult.
     */
    public static GroupSettingActivity_.IntentBuilder_ intent(Context context) {
        return new GroupSettingActivity_.IntentBuilder_(context);
    }

    public static GroupSettingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupSettingActivity_.IntentBuilder_(fragment);
    }

    public static GroupSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupSettingActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; a cast fails only if the layout puts a different
        // view type under the id.
        groupAvatar = ((CGImageView) hasViews.findViewById(R.id.group_my_thumb));
        txtGroupName = ((TextView) hasViews.findViewById(R.id.txt_group_name));
        txtGroupId = ((TextView) hasViews.findViewById(R.id.txt_group_id));
        txtGroupDesp = ((TextView) hasViews.findViewById(R.id.txt_group_desp));
        groupContactsContainer = ((ViewGroup) hasViews.findViewById(R.id.frame_container));
        checkNotDisturb = ((CheckBox) hasViews.findViewById(R.id.check_not_disturb));
        checkStickTop = ((CheckBox) hasViews.findViewById(R.id.check_stick_top));
        checkNeedValidate = ((CheckBox) hasViews.findViewById(R.id.check_need_validate));
        txtQuit = ((TextView) hasViews.findViewById(R.id.txt_quit));
        {
            // Each listener is attached only when its view exists, so a layout without that id
            // simply has no handler for it.
            View view = hasViews.findViewById(R.id.group_my_thumb);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.avatarClick();
                    }
                }
                );
            }
        }
        {
            // Name and description share editInfoClick, which opens the same edit screen.
            View view = hasViews.findViewById(R.id.txt_group_name);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.editInfoClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txt_group_desp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.editInfoClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txt_qrcode);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.qrcodeClick();
                    }
                }
                );
            }
        }
        {
            // A CheckBox toggles before its click listener runs, so the handler reads the new
            // state.
            View view = hasViews.findViewById(R.id.check_not_disturb);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.notDisturbClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.check_stick_top);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.stickTopClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.check_need_validate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.needValidateClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txt_quit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupSettingActivity_.this.quitClick();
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
                        GroupSettingActivity_.this.backClick();
                    }
                }
                );
            }
        }
        // Called last, once every field and listener is set, because afterViews fills these views.
        afterViews();
    }

    /**
     * Returns at once; the parent body runs later on the main thread with the captured arguments,
     * so the calling thread never touches views.
     */
    @Override
    void getGroupInfoFromServerResult(final int resultCode, final DuduGroup serverGroup) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.getGroupInfoFromServerResult(resultCode, serverGroup);
            }
        }
        );
    }

    @Override
    public void uploadAvatarResp(final String url) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.uploadAvatarResp(url);
            }
        }
        );
    }

    @Override
    void modifyGroupAvatarResp(final String groupId, final int resultCode) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.modifyGroupAvatarResp(groupId, resultCode);
            }
        }
        );
    }

    @Override
    void setNotDisturbResultResp(final String groupId, final int resultCode) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.setNotDisturbResultResp(groupId, resultCode);
            }
        }
        );
    }

    /**
     * The parent body calls setNotDisturbResultResp, which dispatches back to this class's
     * override and posts once more, so the error handling runs one loop turn after this one.
     */
    @Override
    void setConversationTopResultResp(final String groupId, final int resultCode) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.setConversationTopResultResp(groupId, resultCode);
            }
        }
        );
    }

    /**
     * This one also posts twice: the toast runs in the first pass, then the shared error handling
     * is posted again through the setNotDisturbResultResp override.
     */
    @Override
    void setNeedValidationResp(final String groupId, final int resultCode, final boolean needValidation) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.setNeedValidationResp(groupId, resultCode, needValidation);
            }
        }
        );
    }

    @Override
    void quitGroupResult(final int errorCode, final String groupId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.quitGroupResult(errorCode, groupId);
            }
        }
        );
    }

    /**
     * The parent forwards to quitGroupResult, whose override posts a second time before the dialog
     * closes.
     */
    @Override
    void deleteGroupResult(final int errorCode, final String groupId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupSettingActivity_.super.deleteGroupResult(errorCode, groupId);
            }
        }
        );
    }

    /**
     * The parent's handler runs first. Requests 505 and 6709 then reach the picker and crop
     * handlers; any other code goes only to the parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  505 :
                GroupSettingActivity_.this.onResultOfGallery(resultCode, data);
                break;
            case  6709 :
                GroupSettingActivity_.this.onResultOfCropImage(resultCode, data);
                break;
        }
    }

    /**
     * Only a present key overwrites group; without extras it stays null, and afterViews then
     * closes the screen. The value is read back as a Serializable and cast to DuduGroup.
     */
    private void injectExtras_() {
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

    @Override
    public void onDestroy() {
        // Removed before the parent onDestroy, which unregisters from eventSender afterwards.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshGroupReceiver_);
        super.onDestroy();
    }

    /**
     * Collects extras into an intent that targets GroupSettingActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupSettingActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupSettingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GroupSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment wins over a platform fragment, which wins over the context. The
         * support fragment path ignores lastOptions, and the platform fragment passes them only on
         * API 16 and up. A context that is not an Activity starts the screen without a result, so
         * requestCode is dropped.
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
         * Stores the group under the same key that injectExtras_ reads.
         */
        public GroupSettingActivity_.IntentBuilder_ group(DuduGroup group) {
            return super.extra(GROUP_EXTRA, group);
        }

    }

}
