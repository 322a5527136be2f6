/*
 * Opens the group-request screen on top of AcceptGroupRequestActivity. With this activity's
 * notifier current, init_ builds the user-info preferences, fetches the application object and the
 * action, database, cache and utility beans, and reads the group_contact extra into
 * groupContactRecord. The base onCreate follows, then activity_accept_friend_request is inflated,
 * which makes onViewChanged bind seven views, attach six click handlers and call afterViews.
 * approveGroupContactResult is re-posted to the main looper so the parent's handling runs on the
 * UI thread. IntentBuilder_.groupContactRecord writes the extra that injectExtras_ reads.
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
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.NicknameModifyView;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.LocalMessageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills AcceptGroupRequestActivity's preferences, extras, beans and views, wires its clicks, and
 * moves its @UiThread methods to their threads. Only AcceptGroupRequestActivity_ is declared in the
 * manifest; intent(...) gives a builder with one setter per extra.
 */
public final class AcceptGroupRequestActivity_
    extends AcceptGroupRequestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's setter and injectExtras_; both must use the same string for the
     * record to arrive.
     */
    public final static String GROUP_CONTACT_RECORD_EXTRA = "group_contact";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used only to move approveGroupContactResult onto the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners and beans registered during init_ and the base onCreate attach to this
        // activity's notifier; the earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_accept_friend_request);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The preferences wrapper is constructed anew for each activity instance, unlike the beans
        // below, which come from their getInstance_ factories.
        userInfoSP = new UserInfoSP_(this);
        mApp = MainApp_.getInstance();
        contactsAction = ContactsActions_.getInstance_(this, this);
        groupActions = GroupActions_.getInstance_(this, this);
        localMesssageUtils = LocalMessageUtils_.getInstance_(this, this);
        dbHandler = DBHandler_.getInstance_(this, this);
        groupCacheManager = GroupCacheManager_.getInstance_(this, this);
        faceUtils = FaceUtils_.getInstance_(this, this);
        mDialog = DialogHandle_.getInstance_(this, this);
        network = NetworkUtils_.getInstance_(this, this);
        userHandler = UserHandler_.getInstance_(this, this);
        // Extras are read last in init_ but still before super.onCreate, so groupContactRecord is
        // set for the base onCreate and for afterViews.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the base call so onViewChanged finds the inflated views; the other two
        // overloads do the same.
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
     * Example: AcceptGroupRequestActivity_.intent(context).groupContactRecord(record).start()
     * opens this screen for that record.
     */
    public static AcceptGroupRequestActivity_.IntentBuilder_ intent(Context context) {
        return new AcceptGroupRequestActivity_.IntentBuilder_(context);
    }

    public static AcceptGroupRequestActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AcceptGroupRequestActivity_.IntentBuilder_(fragment);
    }

    public static AcceptGroupRequestActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AcceptGroupRequestActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every id looked up here and in the handlers below is searched in
        // activity_accept_friend_request; an id not present leaves its field null or its handler
        // unattached.
        txtRequestMessage = ((TextView) hasViews.findViewById(R.id.txt_request_message));
        nickNameModifyView = ((NicknameModifyView) hasViews.findViewById(R.id.nickname_modify));
        mViewNickName = ((TextView) hasViews.findViewById(R.id.txt_nickname));
        mViewId = ((TextView) hasViews.findViewById(R.id.txt_id));
        // The photo view is bound as a field here and looked up again below to receive its click
        // handler.
        mImageThumb = ((CGImageView) hasViews.findViewById(R.id.iv_select_photo));
        mViewLayoutRight = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        imgGender = ((IconFontTextView) hasViews.findViewById(R.id.img_gender));
        {
            // Taps on the scroll view call closeKeyBoard, while taps on the outer layout call
            // hideKeyBoard; these are two separate parent methods.
            View view = hasViews.findViewById(R.id.scrollview);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptGroupRequestActivity_.this.closeKeyBoard();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relative_title_left);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptGroupRequestActivity_.this.backClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_parent_accept_friend);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptGroupRequestActivity_.this.hideKeyBoard();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_select_photo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptGroupRequestActivity_.this.imgAvatarClick();
                    }
                }
                );
            }
        }
        {
            // Accepting and starting a chat each have their own button, and each handler is
            // attached only when its button is present.
            View view = hasViews.findViewById(R.id.btn_add_accept);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptGroupRequestActivity_.this.acceptFriend();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_chat);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AcceptGroupRequestActivity_.this.messageClick();
                    }
                }
                );
            }
        }
        // Runs last, once all seven fields and six handlers are in place.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only a present key overwrites the field; otherwise groupContactRecord keeps its
            // current value.
            if (extras_.containsKey(GROUP_CONTACT_RECORD_EXTRA)) {
                // Read back with getSerializable and cast, so the key must hold a
                // GroupContactRecord or a ClassCastException is thrown here.
                groupContactRecord = ((GroupContactRecord) extras_.getSerializable(GROUP_CONTACT_RECORD_EXTRA));
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads after the base call has stored newIntent, because injectExtras_ reads
        // getIntent().
        injectExtras_();
    }

    @Override
    public void approveGroupContactResult(final GroupContactRecord groupContactRecord, final String groupId, final int status, final int maxContactsInGroup) {
        // The arguments are final so the Runnable can capture them; the caller returns before the
        // parent method runs, and the parent later receives the same record, groupId, status and
        // maxContactsInGroup on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // AcceptGroupRequestActivity_.super targets the parent's method; calling
                // approveGroupContactResult here would post the same work again without end.
                AcceptGroupRequestActivity_.super.approveGroupContactResult(groupContactRecord, groupId, status, maxContactsInGroup);
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AcceptGroupRequestActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AcceptGroupRequestActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context comes from the fragment's activity, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), AcceptGroupRequestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AcceptGroupRequestActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Support fragment first, and it gets no options; then the platform fragment, which
            // gets lastOptions only from API 16.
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
                    // Without a fragment, an activity context starts for a result through
                    // ActivityCompat; any other context just starts the activity and requestCode
                    // has no effect.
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
         * Example: intent(context).groupContactRecord(record).start() stores record under
         * group_contact, and on launch injectExtras_ casts it back into groupContactRecord; the
         * builder is returned for chaining.
         */
        public AcceptGroupRequestActivity_.IntentBuilder_ groupContactRecord(GroupContactRecord groupContactRecord) {
            return super.extra(GROUP_CONTACT_RECORD_EXTRA, groupContactRecord);
        }

    }

}
