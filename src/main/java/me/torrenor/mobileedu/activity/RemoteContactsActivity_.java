/*
 * Fills RemoteContactsActivity's four beans, its contact list type extra and its title views,
 * wires the add and back clicks, and posts its response, refresh and finish methods to the main
 * thread. init_ injects beans and then extras before the superclass onCreate, so both are ready
 * before setContentView binds the views and afterViews runs. Each overridden response method wraps
 * the superclass body in a Runnable on handler_, so callers on any thread reach the UI thread. The
 * IntentBuilder_ adds a contactListType setter that writes the same key injectExtras_ reads.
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

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills RemoteContactsActivity's extras, beans and views, wires its clicks, and moves its @UiThread
 * methods to their threads. Only RemoteContactsActivity_ is declared in the manifest; intent(...)
 * gives a builder with one setter per extra.
 */
public final class RemoteContactsActivity_
    extends RemoteContactsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by injectExtras_ and the builder's contactListType setter; an intent built by hand
     * must use this exact key for the extra to be read.
     */
    public final static String CONTACT_LIST_TYPE_EXTRA = "contact_list_type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted below runs on the UI thread whatever
     * thread made the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so init_'s registration goes to it; the previous one
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_remote_contacts);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactsActions = ContactsActions_.getInstance_(this, this);
        groupActions = GroupActions_.getInstance_(this, this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(this, this);
        notifyUtils = NotifyUtils_.getInstance_(this, this);
        // Last step of init_, so contactListType is set before the superclass onCreate and before
        // afterViews.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload fires the notifier after the content is set, which binds fields and runs
        // afterViews.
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

    public static RemoteContactsActivity_.IntentBuilder_ intent(Context context) {
        return new RemoteContactsActivity_.IntentBuilder_(context);
    }

    public static RemoteContactsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RemoteContactsActivity_.IntentBuilder_(fragment);
    }

    public static RemoteContactsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RemoteContactsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The same view also gets the addContact click below.
        addContactLayout = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        addContact = ((IconFontTextView) hasViews.findViewById(R.id.add_contact));
        txtTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        {
            // addContact() here is the method, separate from the IconFontTextView field of the
            // same name bound above.
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RemoteContactsActivity_.this.addContact();
                    }
                }
                );
            }
        }
        {
            // The back button has no field; only its click is wired.
            View view = hasViews.findViewById(R.id.btn_action_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RemoteContactsActivity_.this.titleBackClick();
                    }
                }
                );
            }
        }
        // Runs after every field and listener is in place.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras() is null for an intent with no extras, and then contactListType keeps
        // whatever value it had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key leaves the field untouched: if the first intent carried a type and a
            // later one passed to setIntent has none, the old type stays.
            if (extras_.containsKey(CONTACT_LIST_TYPE_EXTRA)) {
                // A value of another type stored under this key throws ClassCastException here.
                contactListType = ((ContactListType) extras_.getSerializable(CONTACT_LIST_TYPE_EXTRA));
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Runs after super.setIntent, so getIntent() inside injectExtras_ already returns
        // newIntent.
        injectExtras_();
    }

    @Override
    public void getNewContactResp(final DuduContact[] contacts) {
        // Posted even when called on the main thread, so the superclass body runs after the
        // current message rather than before this method returns; the array is captured by
        // reference, so changes the caller makes before it runs are seen.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RemoteContactsActivity_.super.getNewContactResp(contacts);
            }
        }
        );
    }

    @Override
    public void getNewGroupContactResp(final GroupContactRecord[] groupContacts) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RemoteContactsActivity_.super.getNewGroupContactResp(groupContacts);
            }
        }
        );
    }

    @Override
    public void getBlackContactResp(final DuduContact[] contacts) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RemoteContactsActivity_.super.getBlackContactResp(contacts);
            }
        }
        );
    }

    @Override
    void refreshData() {
        // Each call posts its own Runnable; three quick calls run the superclass refresh three
        // times, in order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RemoteContactsActivity_.super.refreshData();
            }
        }
        );
    }

    @Override
    void delayToFinish() {
        // The superclass body runs about 300 ms later on the main thread while the caller returns
        // at once.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                RemoteContactsActivity_.super.delayToFinish();
            }
        }
        , 300L);
    }

    /**
     * Adds one setter per extra to the shared builder; intent(...) on the activity is the entry
     * point.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RemoteContactsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RemoteContactsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RemoteContactsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RemoteContactsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Same order as the other builders: support fragment, then platform fragment, then
            // Activity context, then plain context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Options are passed to a platform fragment only on API 16 and up.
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

        public RemoteContactsActivity_.IntentBuilder_ contactListType(ContactListType contactListType) {
            // Stores the value under CONTACT_LIST_TYPE_EXTRA and returns this builder for
            // chaining.
            return super.extra(CONTACT_LIST_TYPE_EXTRA, contactListType);
        }

    }

}
