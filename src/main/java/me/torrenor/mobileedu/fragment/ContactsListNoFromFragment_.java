/*
 * Subclass of ContactsListNoFromFragment that carries out what the AndroidAnnotations annotations
 * on it declare. In onCreate it fills the preferences, beans, fragment argument and activity
 * proxy, then registers four local broadcast receivers that call the matching handler methods;
 * onDestroy unregisters them. After the view is created, onViewChanged binds the views by id,
 * attaches the item-click listener and runs afterViews. The three response methods are rerouted
 * onto the main thread, and FragmentBuilder_ creates instances with the list type stored in their
 * arguments.
 */
package me.torrenor.mobileedu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.adapter.ContactsListNoFromAdapter_;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.XListView;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ContactsListNoFromFragment_ extends ContactsListNoFromFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key shared by the builder and injectFragmentArguments_; it must match the FragmentArg key
     * used by the parent.
     */
    public static final String M_TYPE_ARG = "contact_list_type";
    private View contentView_;
    /**
     * Collects the listeners registered while init_ runs and is notified from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver contactRefreshReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ContactsListNoFromFragment_.this.contactRefresh();
        }
    };
    /**
     * intentFilter2_ and intentFilter3_ both include the new contact request change action, so one
     * such broadcast runs both newQuestReceiver and contactRequestRefresh.
     */
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver newQuestReceiverReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ContactsListNoFromFragment_.this.newQuestReceiver(intent);
        }
    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver contactRequestRefreshReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ContactsListNoFromFragment_.this.contactRequestRefresh();
        }
    };
    private final IntentFilter intentFilter4_ = new IntentFilter();
    private final BroadcastReceiver acceptReceiverReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ContactsListNoFromFragment_.this.acceptReceiver(intent);
        }
    };
    /**
     * Bound to the main looper so posted responses run on the UI thread, whatever thread delivered
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current while init_ runs, so the fragment and the beans created
        // there register with it; the previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Receivers go through the activity's LocalBroadcastManager, so only broadcasts sent
        // within the app reach them, and they stay registered until onDestroy.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(contactRefreshReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(newQuestReceiverReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                contactRequestRefreshReceiver_, intentFilter3_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                acceptReceiverReceiver_, intentFilter4_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists and after onDestroyView.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent's view is used if it supplies one; otherwise the layout is inflated without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_listview,
                    container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById stops returning views from a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        userInfoSP= new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // An argument overrides any mType set earlier through setType; with no argument the
        // earlier value stays.
        injectFragmentArguments_();
        mApp = MainApp_.getInstance();
        contactInfoUtils = ContactInfoUtils_.getInstance_(getActivity(), this);
        network = NetworkUtils_.getInstance_(getActivity(), this);
        dbHandler = DBHandler_.getInstance_(getActivity(), this);
        adapter = ContactsListNoFromAdapter_.getInstance_(getActivity(), this);
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        intentFilter1_.addAction("me.torrenor.mobilecg_contact_refresh_all");
        intentFilter2_.addAction("me.torrenor.mobilecg_new_contact_request_change");
        intentFilter3_.addAction("me.torrenor.mobilecg_new_contact_request_change");
        intentFilter3_.addAction("me.torrenor.mobilecg_send_contact_request");
        intentFilter4_.addAction("me.torrenor.mobilecg_add_friend_success");
        // Wraps the activity in an INewContactEvent proxy that forwards calls by reflection to the
        // activity's methods of the same signature.
        newContactEvent = (INewContactEvent) ReflectInterfaceProxy
                .newInstance(INewContactEvent.class, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged for the listeners gathered in onCreate, this fragment among them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are found through the findViewById override above, that is, within contentView_.
        emptyLayout = (RelativeLayout) hasViews
                .findViewById(R.id.empty_layout);
        emptyTxtHint = (TextView) hasViews.findViewById(R.id.empty_txt_hint);
        contanctsBlacklist = (XListView) hasViews.findViewById(R.id.lv_contacts);
        tvEmptyTips = (TextView) hasViews.findViewById(R.id.tv_empty_tips);
        if (contanctsBlacklist != null) {
            // The raw list position is passed on, and itemClick subtracts one from it.
            contanctsBlacklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ContactsListNoFromFragment_.this
                            .itemClick(position);
                }
            });
        }
        // afterViews runs only after every view field has been assigned.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(M_TYPE_ARG)) {
                // The stored value is read back as a Serializable and cast to ContactListType.
                mType = (ContactListType) args_.getSerializable(M_TYPE_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed before the parent's onDestroy, matching the registrations made in
        // onCreate.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(contactRefreshReceiver_);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(newQuestReceiverReceiver_);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(contactRequestRefreshReceiver_);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(acceptReceiverReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_ extends
            FragmentBuilder<FragmentBuilder_, ContactsListNoFromFragment> {

        @Override
        public ContactsListNoFromFragment build() {
            // Building this subclass rather than the parent is what makes injection and receiver
            // registration happen.
            ContactsListNoFromFragment_ fragment_ = new ContactsListNoFromFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mType(
                ContactListType mType) {
            // Stored under M_TYPE_ARG so injectFragmentArguments_ reads it in onCreate.
            args.putSerializable(M_TYPE_ARG, mType);
            return this;
        }
    }

    @Override
    public void setContactBlackResultResp(final DuduContact contact,
                                          final boolean isSucc, final boolean setBlack, final int type) {
        // The parent logic runs later on the main thread; the call returns at once, with the
        // contact and flags captured as final values.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ContactsListNoFromFragment_.super.setContactBlackResultResp(contact,
                        isSucc, setBlack, type);
            }
        });
    }

    @Override
    public void processAcceptContactResp(final int status,
                                         final DuduContact contact, final String className) {
        // Posted the same way; the class-name filter applies once the parent method runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ContactsListNoFromFragment_.super.processAcceptContactResp(status,
                        contact, className);
            }
        });
    }

    @Override
    public void getNewContactResp(final DuduContact[] contactArray) {
        // Posted the same way; the array is passed unchanged, and the parent ignores a null array.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ContactsListNoFromFragment_.super.getNewContactResp(contactArray);
            }
        });
    }
}
