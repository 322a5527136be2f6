/*
 * Builds the fragment that shows search results for contacts and groups, and fills in the fields
 * that FindContactsResultFragment declares. While it is created, it installs its own view-change
 * notifier and fills the injected fields. It then registers five local broadcast receivers that
 * stay active until onDestroy. After the view exists, onViewChanged binds the list, empty layout
 * and tips, and then calls afterViews. The builder packs the group and contact arrays into the
 * argument bundle, which injectFragmentArguments_ reads back. Two response callbacks are re-posted
 * to the main looper, so the superclass handles them on the UI thread.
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
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.adapter.FindContactsResultAdapter_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class FindContactsResultFragment_ extends FindContactsResultFragment
        implements HasViews, OnViewChangedListener {

    public static final String CONTACTS_ARG = "duducontact_list";
    public static final String GROUPS_ARG = "group_list";
    /**
     * Holds the root view between onCreateView and onDestroyView, and is null outside that span.
     */
    private View contentView_;
    /**
     * Is owned by this instance and only collects this fragment as a listener, so view binding is
     * not shared with other fragments.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier, so the registration made inside init_ attaches here
        // and not to whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected beans, arguments and intent filters are
        // already set when the superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Each receiver is registered with the local broadcast manager and is paired with an
        // unregister call in onDestroy; adding one without the other would leak it past the
        // fragment's life.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactRequestRefreshReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactRefreshReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(acceptReceiverReceiver_, intentFilter3_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sendNewFriendRequestReceiverReceiver_,
                intentFilter4_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newQuestReceiverReceiver_, intentFilter5_);
        // Restores the notifier that was active before, so nesting by other components is not
        // disturbed.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside this fragment's own root view, so lookups return null before the view
        // is created or after it is destroyed.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The superclass view takes precedence, and the layout is inflated only when the
        // superclass returns null; attachToRoot is false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_find_contact_result, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root view so findViewById stops resolving views once they are torn down.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        userInfoSP = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApp = MainApp_.getInstance();
        // Each helper is obtained through getInstance_ with the activity context and this
        // fragment.
        dbHandler = DBHandler_.getInstance_(getActivity(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(getActivity(), this);
        adapter = FindContactsResultAdapter_.getInstance_(getActivity(), this);
        contactsActions = ContactsActions_.getInstance_(getActivity(), this);
        groupActions = GroupActions_.getInstance_(getActivity(), this);
        network = NetworkUtils_.getInstance_(getActivity(), this);
        // The action on intentFilter1_ also appears on intentFilter5_, so one broadcast of it runs
        // both contactRequestRefresh and newQuestReceiver.
        intentFilter1_.addAction("me.torrenor.mobilecg_new_contact_request_change");
        intentFilter1_.addAction("me.torrenor.mobilecg_send_contact_request");
        intentFilter2_.addAction("me.torrenor.mobilecg_contact_refresh_all");
        intentFilter3_.addAction("me.torrenor.mobilecg_add_friend_success");
        intentFilter4_.addAction("me.torrenor.mobilecg_send_friend_request");
        intentFilter5_.addAction("me.torrenor.mobilecg_new_contact_request_change");
        // Proxies INewContactEvent onto the host activity, so event calls go to whatever the
        // activity implements.
        newContactEvent = (INewContactEvent) ReflectInterfaceProxy.newInstance(INewContactEvent.class, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for the registered listener, which is this fragment, only after the
        // superclass has seen the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null; only the list view gets a null
        // check before its listener is wired.
        emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.empty_layout));
        tvEmptyTips = ((TextView) hasViews.findViewById(R.id.tv_empty_tips));
        searchContactResultList = ((ListView) hasViews.findViewById(R.id.lv_contacts));
        if (searchContactResultList != null) {
            searchContactResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Forwards only the row position; itemClick resolves which entry it is.
                    itemClick(position);
                }
            });
        }
        // Called last, so afterViews can rely on every view field already being bound.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Absent arguments or absent keys leave groups and contacts at their prior values and do
        // not clear them.
        if (args_ != null) {
            if (args_.containsKey(GROUPS_ARG)) {
                // The stored value must be a DuduGroup array, because any other serializable type
                // fails this cast at runtime.
                groups = ((DuduGroup[]) args_.getSerializable(GROUPS_ARG));
            }
            if (args_.containsKey(CONTACTS_ARG)) {
                contacts = ((DuduContact[]) args_.getSerializable(CONTACTS_ARG));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the same five receivers registered in onCreate, before the superclass tears
        // down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactRequestRefreshReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactRefreshReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(acceptReceiverReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sendNewFriendRequestReceiverReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newQuestReceiverReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FindContactsResultFragment> {

        @Override
        public FindContactsResultFragment build() {
            // Creates the subclass, so the injection and receivers above apply, and hands over the
            // accumulated argument bundle.
            FindContactsResultFragment_ fragment_ = new FindContactsResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ groups(DuduGroup[] groups) {
            // This literal key has the same text as GROUPS_ARG, so it must change together with
            // that constant or the argument is silently ignored.
            args.putSerializable("group_list", groups);
            return this;
        }

        public FragmentBuilder_ contacts(DuduContact[] contacts) {
            // Must stay identical to CONTACTS_ARG for injectFragmentArguments_ to find the array.
            args.putSerializable("duducontact_list", contacts);
            return this;
        }

    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver contactRequestRefreshReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FindContactsResultFragment_.this.contactRequestRefresh();
        }
    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver contactRefreshReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FindContactsResultFragment_.this.contactRefresh();
        }
    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver acceptReceiverReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FindContactsResultFragment_.this.acceptReceiver(intent);
        }
    };
    private final IntentFilter intentFilter4_ = new IntentFilter();
    private final BroadcastReceiver sendNewFriendRequestReceiverReceiver_ =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    FindContactsResultFragment_.this.sendNewFriendRequestReceiver(intent);
                }
            };
    private final IntentFilter intentFilter5_ = new IntentFilter();
    private final BroadcastReceiver newQuestReceiverReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FindContactsResultFragment_.this.newQuestReceiver(intent);
        }
    };
    /**
     * Bound to the main looper, so posted work always runs on the UI thread whatever thread the
     * callback arrives on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void processAddContactResp(final int code) {
        // The superclass call runs later on the main thread, not before this method returns; the
        // code and the arguments are captured as finals.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                FindContactsResultFragment_.super.processAddContactResp(code);
            }
        });
    }

    @Override
    public void processAcceptContactResp(final int status, final DuduContact contact,
            final String className) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // Calls the superclass directly; calling the plain method here would re-post
                // endlessly.
                FindContactsResultFragment_.super.processAcceptContactResp(status, contact,
                        className);
            }
        });
    }
}
