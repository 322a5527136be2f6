/*
 * Subclass of ContactsListWithFromFragment that fills in the superclass's fields, binds its views,
 * reads its arguments, listens for local broadcasts and moves response callbacks onto the main
 * thread. onCreate installs this fragment's notifier and runs init_, which registers the fragment
 * as a view listener, builds its helpers and fills the intent filters before the three receivers
 * are registered. When the view exists, onViewCreated fires onViewChanged, which binds view
 * fields, attaches click listeners and then calls afterViews. The receivers stay registered from
 * onCreate until onDestroy.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.adapter.RemoteContactsWithFromAdapter_;
import me.torrenor.mobileedu.adapter.ThirdpartyMayknowAdapter_;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.constant.ContactListType;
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

public class ContactsListWithFromFragment_
    extends ContactsListWithFromFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by FragmentBuilder_.listType and injectFragmentArguments_, so its value
     * is always a serialized ContactListType.
     */
    public final static String LIST_TYPE_ARG = "contact_list_type";
    /**
     * Root view kept from onCreateView until onDestroyView; findViewById returns null outside that
     * window.
     */
    private View contentView_;
    /**
     * Collects the listener registered in init_ and fires it once from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Left empty here; init_ adds two actions before onCreate registers it, and either action
     * leads to the same refresh.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver contactRequestRefreshReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is ignored, so both actions in intentFilter1_ trigger the same refresh.
            contactRequestRefresh();
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver newFriendReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is passed on so the superclass method can read what the broadcast
            // carries.
            newFriendReceiver(intent);
        }

    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver acceptReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            acceptReceiver(intent);
        }

    }
    ;
    /**
     * Bound to the main looper, so the response overrides below run their superclass logic on the
     * UI thread whatever thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the superclass already sees its prefs, helpers, listType
        // and event proxies.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must follow init_, because the filters have no actions until then. Registering here
        // rather than in onResume keeps broadcasts arriving while the fragment is in the
        // background, up to onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactRequestRefreshReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newFriendReceiverReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(acceptReceiverReceiver_, intentFilter3_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // View lookups by onViewChanged and the superclass all go through the root view, so a
        // lookup before onCreateView or after onDestroyView returns null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; only if it returns null is
        // fragment_contact_listview inflated, with attachToRoot false because the container
        // attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_listview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so later lookups return null instead of views from
        // the destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Every helper is created with the activity and this fragment, so getActivity must already be
     * non-null, which holds in onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        weiboSp = new WeiboSP_(getActivity());
        facebookSP = new FacebookSP_(getActivity());
        userInfoSP = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads arguments here so listType is set before the superclass's onCreate runs.
        injectFragmentArguments_();
        mApp = MainApp_.getInstance();
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        adapter = RemoteContactsWithFromAdapter_.getInstance_(getActivity(), this);
        thirdpartyAdapter = ThirdpartyMayknowAdapter_.getInstance_(getActivity(), this);
        platformHandler = ThirdPartyPlatformHandler_.getInstance_(getActivity(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(getActivity(), this);
        facebookHandler = FacebookActionHandler_.getInstance_(getActivity(), this);
        intentFilter1_.addAction("me.torrenor.mobilecg_new_contact_request_change");
        intentFilter1_.addAction("me.torrenor.mobilecg_send_contact_request");
        intentFilter2_.addAction("me.torrenor.mobilecg_new_contact_number_change");
        intentFilter3_.addAction("me.torrenor.mobilecg_add_friend_success");
        // The event fields are proxies that forward interface calls to the hosting activity, so
        // that activity is expected to provide the matching methods.
        contactSearchEvent = ((IContactSearchEvent) ReflectInterfaceProxy.newInstance(IContactSearchEvent.class, getActivity()));
        newContactEvent = ((INewContactEvent) ReflectInterfaceProxy.newInstance(INewContactEvent.class, getActivity()));
        contactClickEvent = ((IContactClickEvent) ReflectInterfaceProxy.newInstance(IContactClickEvent.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so onViewChanged runs with the view in place and
        // contentView_ set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null if the layout lacks that id, which is why listeners are attached
        // only to non-null lists.
        friendsImportLayout = ((RelativeLayout) hasViews.findViewById(R.id.third_party_layout));
        emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.empty_layout));
        mContanctslist = ((XListView) hasViews.findViewById(R.id.lv_contacts));
        mViewEmptyHint = ((TextView) hasViews.findViewById(R.id.empty_txt_hint));
        mViewEmpty = ((TextView) hasViews.findViewById(R.id.tv_empty_tips));
        listView = ((ListView) hasViews.findViewById(R.id.lv_third_party));
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the raw position is forwarded; the superclass turns it into an entry of
                    // its third-party list.
                    ContactsListWithFromFragment_.this.thirdpartyListItemClick(position);
                }

            }
            );
        }
        if (mContanctslist!= null) {
            mContanctslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContactsListWithFromFragment_.this.contactListItemClick(position);
                }

            }
            );
        }
        // Runs last, once every view field is bound and both click listeners are attached.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no bundle or no key, listType keeps whatever value the superclass gives it.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LIST_TYPE_ARG)) {
                listType = ((ContactListType) args_.getSerializable(LIST_TYPE_ARG));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the three registrations in onCreate; each receiver must be unregistered here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactRequestRefreshReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newFriendReceiverReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(acceptReceiverReceiver_);
        super.onDestroy();
    }

    @Override
    public void processAcceptContactResp(final int status, final DuduContact contact, final String className) {
        // post always queues the call, even from the main thread, so the superclass response runs
        // after the current message. It also runs if the view is gone by then.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsListWithFromFragment_.super.processAcceptContactResp(status, contact, className);
            }

        }
        );
    }

    @Override
    public void thirdPartyContactsResp(final DuduContact[] contactsList, final int unin, final int nofn) {
        // Same main-thread hand-off as above, forwarding the contact array and both counts
        // unchanged.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsListWithFromFragment_.super.thirdPartyContactsResp(contactsList, unin, nofn);
            }

        }
        );
    }

    @Override
    public void processAddContactResp(final int protolResultCode) {
        // Queued on the main thread like the other responses; the result code is passed through
        // untouched.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsListWithFromFragment_.super.processAddContactResp(protolResultCode);
            }

        }
        );
    }

    @Override
    public void onSuccess(final int protolResultCode, final LoginData logindData) {
        // The login result reaches the superclass on the main thread, after the current message
        // finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsListWithFromFragment_.super.onSuccess(protolResultCode, logindData);
            }

        }
        );
    }

    @Override
    public void getNewContactResp(final DuduContact[] contacts) {
        // The new contacts array is handed to the superclass later on the main thread, not copied
        // here.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsListWithFromFragment_.super.getNewContactResp(contacts);
            }

        }
        );
    }

    @Override
    public void recommandContactsResp(final DuduContact[] recommandContactsList, final int code, final boolean isShow) {
        // Recommendation results, code and visibility flag are forwarded on the main thread in one
        // queued call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsListWithFromFragment_.super.recommandContactsResp(recommandContactsList, code, isShow);
            }

        }
        );
    }

    /**
     * Builds this subclass but returns it as the base type, so callers get a fragment with all of
     * the above wiring.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ContactsListWithFromFragment>
    {


        @Override
        public ContactsListWithFromFragment build() {
            ContactsListWithFromFragment_ fragment_ = new ContactsListWithFromFragment_();
            // The arguments must be set before the fragment is attached, because
            // injectFragmentArguments_ reads them during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ listType(ContactListType listType) {
            // Stored under LIST_TYPE_ARG, the same key injectFragmentArguments_ reads back as a
            // ContactListType.
            args.putSerializable(LIST_TYPE_ARG, listType);
            return this;
        }

    }

}
