/*
 * Subclass of ContactsSelectFragment that supplies the base fragment's helpers, arguments, views,
 * listeners and a local broadcast receiver, and moves several base methods onto the main thread or
 * a background executor. onCreate installs its own view-change notifier while init_ runs and
 * restores the previous one afterwards; init_ registers this fragment with that notifier, reads
 * the arguments, obtains the helpers and prepares the intent filter. onViewCreated fires the
 * notifier, so onViewChanged looks up views, attaches listeners and finally calls afterViews. The
 * receiver is registered in onCreate and unregistered in onDestroy, and the nested builder writes
 * the argument keys that injectFragmentArguments_ reads back.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.adapter.ContactListAdapter_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.fragment.events.ISelectContactsNext;
import me.torrenor.mobileedu.model.SerializableContactsArray;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.CallUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.views.SlideBarBaseView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ContactsSelectFragment_ extends ContactsSelectFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys read by injectFragmentArguments_; the builder writes the same values as string
     * literals, so a key changed here must also change there.
     */
    public final static String DUDU_CONTACTS_ARG = "dudu_contacts";
    public final static String IS_CHECK_ARG = "is_check";
    public final static String IS_EXCLUDE_SECRETARY_ARG = "is_exclude_secretary";
    public final static String IS_MAIN_LIST_ARG = "is_main_list";
    private View contentView_;
    /**
     * Notifier that collects this fragment as a listener during onCreate and is fired once the
     * view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Empty at construction; init_ adds the refresh action before onCreate registers the receiver
     * with it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to localContactsReceiver, which this class overrides to
     * run on a background thread.
     */
    private final BroadcastReceiver localContactsReceiverReceiver_ = new BroadcastReceiver() {


        public void onReceive(Context context, Intent intent) {
            localContactsReceiver(intent);
        }


    }
    ;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so injected fields and arguments are set when the base
        // onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must follow init_: the action is added there, and a receiver registered with an empty
        // filter would get no broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localContactsReceiverReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build the view itself; only when it returns null is fragment_contacts
        // inflated, with false so the container is not attached here.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so later findViewById calls return null instead of searching a destroyed view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        userInfoSp = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApp = MainApp_.getInstance();
        mCallUtils = CallUtils_.getInstance_(getActivity(), this);
        contactActions = ContactsActions_.getInstance_(getActivity(), this);
        mContactsAdapter = ContactListAdapter_.getInstance_(getActivity(), this);
        mDialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        mAnim = AnimUtils_.getInstance_(getActivity(), this);
        animUtils = AnimUtils_.getInstance_(getActivity(), this);
        intentFilter1_ .addAction("me.torrenor.mobilecg_contact_refresh_all");
        // Wraps the host activity in an ISelectContactsNext proxy, so the next-button event is
        // delivered to the activity.
        nextButtonEvent = ReflectInterfaceProxy.newInstance(ISelectContactsNext.class, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the base onViewCreated, which runs onViewChanged against the now non-null
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; only the listener setups below check for null.
        mListContacts = ((ListView) hasViews.findViewById(R.id.lstContcts));
        mSlideBar = ((SlideBarBaseView) hasViews.findViewById(R.id.slideBarBaseViewContacts));
        rlRoot = ((RelativeLayout) hasViews.findViewById(R.id.rl_root));
        mTxtListPostionHint = ((TextView) hasViews.findViewById(R.id.list_position));
        mTextViewEmptyContact = ((TextView) hasViews.findViewById(R.id.txt_empty));
        searchBarLayout = ((RelativeLayout) hasViews.findViewById(R.id.layout_search_bar));
        {
            View view = hasViews.findViewById(R.id.relative_title_right);
            // The click listener is attached only when the title view exists.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ClickAddContact();
                    }

                }
                );
            }
        }
        if (mListContacts!= null) {
            mListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                    // Passes the adapter position and the clicked row view to the base handler.
                    contactListItemClick(position, view);
                }

            }
            );
        }
        {
            final TextView textView = ((TextView) hasViews.findViewById(R.id.edit_search));
            if (textView!= null) {
                ((TextView) textView).addTextChangedListener(new TextWatcher() {


                    public void beforeTextChanged(CharSequence s,int start,int count,int after) {
                    }

                    public void onTextChanged(CharSequence s,int start,int before,int count) {
                    }

                    // Called after every edit, including clearing the field, with both the text
                    // and the field itself.
                    public void afterTextChanged(Editable s) {
                        onSearch(s, textView);
                    }

                }
                );
            }
        }
        // Runs last, so the base afterViews can rely on every view field and listener set above.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Keys absent from the bundle leave the fields at whatever value the base class gives
        // them.
        if (args_ != null) {
            if (args_.containsKey(IS_MAIN_LIST_ARG)) {
                isMainList = args_.getBoolean(IS_MAIN_LIST_ARG);
            }
            if (args_.containsKey(IS_EXCLUDE_SECRETARY_ARG)) {
                isExcludeSecretary = args_.getBoolean(IS_EXCLUDE_SECRETARY_ARG);
            }
            if (args_.containsKey(IS_CHECK_ARG)) {
                isCheck = args_.getBoolean(IS_CHECK_ARG);
            }
            // Same literal as DUDU_CONTACTS_ARG; the value is cast to SerializableContactsArray,
            // so another serializable type stored under this key would fail the cast.
            if (args_.containsKey("dudu_contacts")) {
                duduContacts = ((SerializableContactsArray) args_.getSerializable("dudu_contacts"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, using the activity that is still attached at
        // this point.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localContactsReceiverReceiver_);
        super.onDestroy();
    }

    public void getDuduContactsResp(final DuduContact[] mobileAndDuduContacts, final DuduContact[] recentContacts) {
        // Posted so the base method runs on the main thread; this call returns at once and the
        // base runs later, reading the captured arrays.
        handler_.post(new Runnable() {


            public void run() {
                ContactsSelectFragment_ .super.getDuduContactsResp(mobileAndDuduContacts, recentContacts);
            }

        }
        );
    }

    /**
     * Same main-thread hand-off as getDuduContactsResp, for the recent-contacts result.
     */
    public void getRecentlyContactsResp(final DuduContact[] mobileAndDuduContacts) {
        handler_.post(new Runnable() {


            public void run() {
                ContactsSelectFragment_ .super.getRecentlyContactsResp(mobileAndDuduContacts);
            }

        }
        );
    }

    /**
     * The list is captured by reference and used when the runnable runs on the main thread, not
     * copied at call time.
     */
    public void bindTheListAndAdapter(final List<Object> cacheWithGroup) {
        handler_.post(new Runnable() {


            public void run() {
                ContactsSelectFragment_ .super.bindTheListAndAdapter(cacheWithGroup);
            }

        }
        );
    }

    @Override
    void localContactsReceiver(final Intent intent) {
        // Task with an empty id, zero delay and empty serial, so it runs as soon as the executor
        // takes it, with no ordering against other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ContactsSelectFragment_ .super.localContactsReceiver(intent);
                } catch (Throwable e) {
                    // Exceptions from the base method are handed to the default uncaught-exception
                    // handler instead of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void loadContacts() {
        // Runs the base loadContacts off the main thread, with the same task settings and
        // exception handling as localContactsReceiver.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ContactsSelectFragment_ .super.loadContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ContactsSelectFragment>
    {


        @Override
        public ContactsSelectFragment build() {
            // Always builds this subclass, so the injection and threading above apply, and gives
            // it the bundle the setter methods filled.
            ContactsSelectFragment_ fragment_ = new ContactsSelectFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into the shared args bundle and returns the builder for
         * chaining; a repeated call overwrites the earlier value.
         */
        public FragmentBuilder_ isMainList(boolean isMainList) {
            args.putBoolean("is_main_list", isMainList);
            return this;
        }

        public FragmentBuilder_ isExcludeSecretary(boolean isExcludeSecretary) {
            args.putBoolean("is_exclude_secretary", isExcludeSecretary);
            return this;
        }

        public FragmentBuilder_ isCheck(boolean isCheck) {
            args.putBoolean("is_check", isCheck);
            return this;
        }

        public FragmentBuilder_ duduContacts(SerializableContactsArray duduContacts) {
            args.putSerializable("dudu_contacts", duduContacts);
            return this;
        }

    }

}
