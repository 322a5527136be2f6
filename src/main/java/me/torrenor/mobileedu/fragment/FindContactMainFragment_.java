/*
 * Adds lifecycle wiring to FindContactMainFragment. onCreate fills preferences, singletons, event
 * proxies and intent filters in init_, then registers three local broadcast receivers that pass
 * each broadcast to a base-class handler. onCreateView keeps the base view or inflates the layout,
 * and onViewCreated fires the notifier so onViewChanged binds the contacts list and then calls
 * afterViews. onDestroy unregisters the receivers. Six response callbacks re-post the base
 * implementation onto the main looper, so callers on any thread end up on the UI thread.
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

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.adapter.RemoteContactsWithFromAdapter_;
import me.torrenor.mobileedu.adapter.ThirdpartyMayknowAdapter_;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.fragment.events.IContactClickEvent;
import me.torrenor.mobileedu.fragment.events.IContactSearchEvent;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.FacebookActionHandler_;
import me.torrenor.mobileedu.handler.ThirdPartyPlatformHandler_;
import me.torrenor.mobileedu.sp.FacebookSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.WeiboSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.views.XListView;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class FindContactMainFragment_
    extends FindContactMainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the root view from onCreateView. It is null before that call and after onDestroyView,
     * and findViewById depends on that.
     */
    private View contentView_;
    /**
     * Collects the listeners registered during init_. onViewCreated notifies them once the view
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stays empty until init_ adds its actions. Because init_ runs before registerReceiver in
     * onCreate, the filter is complete when registered.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver contactRequestRefreshReceiver_ = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {
            FindContactMainFragment_.this.contactRequestRefresh();
        }

    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver newFriendReceiverReceiver_ = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {
            FindContactMainFragment_.this.newFriendReceiver(intent);
        }

    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver acceptReceiverReceiver_ = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {
            FindContactMainFragment_.this.acceptReceiver(intent);
        }

    };
    /**
     * Bound to the main looper, so posted runnables run on the UI thread in the order they were
     * posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that registerOnViewChangedListener in init_
        // attaches to it. The previous notifier is restored at the end of onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so every injected field is already set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Uses the activity context while attached. Each registration here has a matching
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactRequestRefreshReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newFriendReceiverReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(acceptReceiverReceiver_, intentFilter3_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when no view exists, for example after onDestroyView.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the base view if it returns one. Otherwise it inflates with attachToRoot false and
        // leaves attaching to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_findcontact_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the view before super so findViewById returns null from this point and the old
        // hierarchy is not held.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        facebookSP = new FacebookSP_(getActivity());
        userInfoSP = new UserInfoSP_(getActivity());
        weiboSp = new WeiboSP_(getActivity());
        // Registers with whichever notifier is installed at this moment, which is
        // onViewChangedNotifier_ because onCreate swapped it in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        contactInfoUtils = ContactInfoUtils_.getInstance_(getActivity(), this);
        thirdpartyAdapter = ThirdpartyMayknowAdapter_.getInstance_(getActivity(), this);
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        adapter = RemoteContactsWithFromAdapter_.getInstance_(getActivity(), this);
        platformHandler = ThirdPartyPlatformHandler_.getInstance_(getActivity(), this);
        facebookHandler = FacebookActionHandler_.getInstance_(getActivity(), this);
        // The first filter carries two actions, and both go to contactRequestRefresh.
        intentFilter1_.addAction("me.torrenor.mobilecg_new_contact_request_change");
        intentFilter1_.addAction("me.torrenor.mobilecg_send_contact_request");
        intentFilter2_.addAction("me.torrenor.mobilecg_new_contact_number_change");
        intentFilter3_.addAction("me.torrenor.mobilecg_add_friend_success");
        // Each event field is a proxy built over the hosting activity, so calls made on it are
        // forwarded to that activity.
        contactClickEvent = ((IContactClickEvent) ReflectInterfaceProxy.newInstance(IContactClickEvent.class, getActivity()));
        contactSearchEvent = ((IContactSearchEvent) ReflectInterfaceProxy.newInstance(IContactSearchEvent.class, getActivity()));
        newContactEvent = ((INewContactEvent) ReflectInterfaceProxy.newInstance(INewContactEvent.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on every registered listener, this fragment included, after the base
        // has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates a builder whose build() returns this subclass, so the wiring above applies to every
     * instance it makes.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout lacks lv_contacts. In that case no click listener is set, but
        // afterViews still runs.
        mContanctslist = ((XListView) hasViews.findViewById(R.id.lv_contacts));
        if (mContanctslist!= null) {
            mContanctslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    contactListItemClick(position);
                }

            });
        }
        // Runs after the list is bound and again each time the view is recreated.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Mirrors the three registrations in onCreate, so no receiver outlives the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactRequestRefreshReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newFriendReceiverReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(acceptReceiverReceiver_);
        super.onDestroy();
    }

    public void thirdPartyContactsResp(final DuduContact[] contacts, final int totalCount, final int flag) {
        // Posts even when already on the main thread, so the base handler runs later, after the
        // current message.
        handler_.post(new Runnable() {


            public void run() {
                // Calls the base method directly, which skips this override and avoids posting
                // again forever.
                FindContactMainFragment_.super.thirdPartyContactsResp(contacts, totalCount, flag);
            }

        });
    }

    public void recommandContactsResp(final DuduContact[] remoteList, final int flag, final boolean isRefresh) {
        handler_.post(new Runnable() {


            public void run() {
                FindContactMainFragment_.super.recommandContactsResp(remoteList, flag, isRefresh);
            }

        });
    }

    public void processAddContactResp(final int status) {
        handler_.post(new Runnable() {


            public void run() {
                FindContactMainFragment_.super.processAddContactResp(status);
            }

        });
    }

    public void getNewContactResp(final DuduContact[] contacts) {
        handler_.post(new Runnable() {


            public void run() {
                FindContactMainFragment_.super.getNewContactResp(contacts);
            }

        });
    }

    public void processAcceptContactResp(final int status, final DuduContact contact, final String parent) {
        handler_.post(new Runnable() {


            public void run() {
                FindContactMainFragment_.super.processAcceptContactResp(status, contact, parent);
            }

        });
    }

    public void onSuccess(final int which, final LoginData data) {
        handler_.post(new Runnable() {


            public void run() {
                FindContactMainFragment_.super.onSuccess(which, data);
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FindContactMainFragment_.FragmentBuilder_, FindContactMainFragment>
    {


        @Override
        public FindContactMainFragment build() {
            FindContactMainFragment_ fragment_ = new FindContactMainFragment_();
            // Passes the builder's argument bundle in before returning, so the fragment can read
            // its arguments from onCreate onward.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
