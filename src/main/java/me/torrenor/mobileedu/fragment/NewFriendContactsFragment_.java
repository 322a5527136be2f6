/*
 * Subclass of NewFriendContactsFragment that puts its AndroidAnnotations markers into effect. In
 * onCreate it swaps in its own view notifier, fills the beans, preference and event proxy in
 * init_, and registers two local broadcast receivers, which stay registered until onDestroy.
 * onCreateView inflates the layout, and onViewCreated leads to onViewChanged, which binds the
 * views and wires item clicks before calling afterViews. The two response methods are overridden
 * to post the parent's handling onto the main looper. builder() creates instances that carry
 * fragment arguments.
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
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.adapter.NewFriendContactsAdapter_;
import me.torrenor.mobileedu.adapter.ThirdpartyMayknowAdapter_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.LocalMessageUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.views.XListView;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class NewFriendContactsFragment_
        extends NewFriendContactsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the root view between onCreateView and onDestroyView. While it is null, findViewById
     * returns null instead of searching.
     */
    private View contentView_;
    /**
     * The notifier this fragment registers with during init_. onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Actions are added to both filters in init_, which runs before the filters are registered in
     * onCreate.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver acceptReceiverReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NewFriendContactsFragment_.this.acceptReceiver(intent);
        }

    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver contactRequestRefreshReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NewFriendContactsFragment_.this.contactRequestRefresh();
        }

    };

    /**
     * Bound to the main looper, so posted response handling runs on the UI thread whatever thread
     * called it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own so that
        // registerOnViewChangedListener in init_ attaches to it. The previous notifier is put back
        // after registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered after init_ so that both filters already list their actions. The receivers
        // are removed again in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(acceptReceiverReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactRequestRefreshReceiver_, intentFilter2_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent view is used if it supplies one. Otherwise the layout is inflated without
        // attaching it, because the fragment manager adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_listview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Fills the annotated fields of the parent. Every bean gets the activity as its context and
     * this fragment as the second argument.
     */
    private void init_(Bundle savedInstanceState) {
        userInfoSP = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        thirdpartyAdapter = ThirdpartyMayknowAdapter_.getInstance_(getActivity(), this);
        dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        groupActions = GroupActions_.getInstance_(getActivity(), this);
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(getActivity(), this);
        adapter = NewFriendContactsAdapter_.getInstance_(getActivity(), this);
        dbHandler = DBHandler_.getInstance_(getActivity(), this);
        localMesssageUtils = LocalMessageUtils_.getInstance_(getActivity(), this);
        notifyUtils = NotifyUtils_.getInstance_(getActivity(), this);
        intentFilter1_.addAction("me.torrenor.mobilecg_add_friend_success");
        intentFilter2_.addAction("me.torrenor.mobilecg_new_contact_request_change");
        intentFilter2_.addAction("me.torrenor.mobilecg_send_contact_request");
        // The proxy forwards INewContactEvent calls to the host activity's matching methods.
        newContactEvent = (INewContactEvent) ReflectInterfaceProxy.newInstance(INewContactEvent.class, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super so the views exist. This triggers onViewChanged, which binds the
        // fields and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Looks up all four views before afterViews runs, because afterViews uses the list and the
     * empty views. The click listener is only attached when the list view is found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.empty_layout));
        mContanctslist = ((XListView) hasViews.findViewById(R.id.lv_contacts));
        mViewEmpty = ((TextView) hasViews.findViewById(R.id.tv_empty_tips));
        mViewEmptyHint = ((TextView) hasViews.findViewById(R.id.empty_txt_hint));
        if (mContanctslist != null) {
            mContanctslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Passes the raw ListView position. contactListItemClick applies the one-row
                    // offset itself.
                    NewFriendContactsFragment_.this.contactListItemClick(position);
                }

            });
        }
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered before super.onDestroy, matching their registration in
        // onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(acceptReceiverReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactRequestRefreshReceiver_);
        super.onDestroy();
    }

    /**
     * Posts the parent's handling to the main thread and returns at once. The parent code runs
     * later, on the UI thread.
     */
    @Override
    public void processAcceptContactResp(final int status, final DuduContact contact, final String receicerClass) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                NewFriendContactsFragment_.super.processAcceptContactResp(status, contact, receicerClass);
            }

        }
        );
    }

    @Override
    public void approveGroupContactResult(final GroupContactRecord groupContactRecord, final String reqId, final int returnCode, final int maxContactsInGroup) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                NewFriendContactsFragment_.super.approveGroupContactResult(groupContactRecord, reqId, returnCode, maxContactsInGroup);
            }

        }
        );
    }

    /**
     * build creates the subclass, not the parent type, so the wiring above applies. It also
     * attaches the arguments the builder collected.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NewFriendContactsFragment> {

        @Override
        public NewFriendContactsFragment build() {
            NewFriendContactsFragment_ fragment_ = new NewFriendContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
