/*
 * Subclass that carries out what ContactsFragment's annotations declare: it reads fragment
 * arguments, creates bean instances, binds views and listeners, and manages the local refresh
 * receiver. In onCreate, init_ injects arguments and beans and prepares the intent filter;
 * onCreateView inflates the layout; onViewCreated fires onViewChanged, which finds views, attaches
 * listeners and finally calls afterViews. The @UiThread methods are re-posted to a main-looper
 * Handler, and doSearch is run through BackgroundExecutor under the "searchTask" id.
 * FragmentBuilder_ creates instances and stores arguments under the key constants.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.adapter.ContactListAdapter_;
import me.torrenor.mobileedu.fragment.events.IActivityNext;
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

public class ContactsFragment_
    extends ContactsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String IS_CHECK_ARG = "is_check";
    public final static String NOT_NEED_SELECT_CONTACT_ARG = "not_need_select_contact";
    public final static String IS_EXCLUDE_SECRETARY_ARG = "is_exclude_secretary";
    public final static String DUDU_CONTACTS_ARG = "dudu_contacts";
    public final static String IS_MAIN_LIST_ARG = "is_main_list";

    /**
     * Root view; findViewById returns null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily installs this fragment's notifier so that registerOnViewChangedListener in
        // init_ attaches to it; the previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver follows the fragment's
        // lifetime rather than its view's.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localContactsReceiverReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if it supplies one, otherwise inflates fragment_contacts
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Arguments are injected here, before afterViews reads them, and the filter gets its action
     * before onCreate registers the receiver.
     */
    private void init_(Bundle savedInstanceState) {
        userInfoSp = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApp = MainApp_.getInstance();
        mDialogHandle = DialogHandle_.getInstance_(getActivity(),this);
        contactActions = ContactsActions_.getInstance_(getActivity(),this);
        mContactsAdapter = ContactListAdapter_.getInstance_(getActivity(),this);
        mAnim = AnimUtils_.getInstance_(getActivity(),this);
        mCallUtils = CallUtils_.getInstance_(getActivity(),this);
        intentFilter1_.addAction("me.torrenor.mobilecg_contact_refresh_all");
        // Wraps the host activity as an IActivityNext through ReflectInterfaceProxy.
        this.nextButtonEvent = ((IActivityNext) ReflectInterfaceProxy.newInstance(IActivityNext.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and with it afterViews, each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactsFragment_.FragmentBuilder_ builder() {
        return new ContactsFragment_.FragmentBuilder_();
    }

    /**
     * Each view lookup may return null; listeners are attached only to views that were found, and
     * afterViews runs last so every field is set first.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mSearchEnableIcon = ((ImageView) hasViews.findViewById(R.id.search_enable));
        mListContacts = ((ListView) hasViews.findViewById(R.id.lstContcts));
        mSearchDisableIcon = ((RelativeLayout) hasViews.findViewById(R.id.search_disable));
        mViewSerach = ((EditText) hasViews.findViewById(R.id.edit_search));
        mTxtListPostionHint = ((TextView) hasViews.findViewById(R.id.list_position));
        mTextViewEmptyContact = ((TextView) hasViews.findViewById(R.id.txt_empty));
        mSlideBar = ((SlideBarBaseView) hasViews.findViewById(R.id.slideBarBaseViewContacts));
        {
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClickAddContact();
                    }
                });
            }
        }
        if (mListContacts!= null) {
            mListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    contactListItemClick(position, view);
                }
            });
        }
        {
            // Only afterTextChanged does work, passing the edited text and the search box to
            // onSearch.
            final TextView view = ((TextView) hasViews.findViewById(R.id.edit_search));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onSearch(s, view);
                    }
                });
            }
        }
        afterViews();
    }

    /**
     * Only keys present in the bundle override field defaults; for example, a missing
     * is_exclude_secretary keeps true.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(IS_CHECK_ARG)) {
                isCheck = args_.getBoolean(IS_CHECK_ARG);
            }
            if (args_.containsKey(NOT_NEED_SELECT_CONTACT_ARG)) {
                notNeedSelectContact = args_.getBoolean(NOT_NEED_SELECT_CONTACT_ARG);
            }
            if (args_.containsKey(IS_EXCLUDE_SECRETARY_ARG)) {
                isExcludeSecretary = args_.getBoolean(IS_EXCLUDE_SECRETARY_ARG);
            }
            if (args_.containsKey(DUDU_CONTACTS_ARG)) {
                duduContacts = ((SerializableContactsArray) args_.getSerializable(DUDU_CONTACTS_ARG));
            }
            if (args_.containsKey(IS_MAIN_LIST_ARG)) {
                isMainList = args_.getBoolean(IS_MAIN_LIST_ARG);
            }
        }
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver localContactsReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            localContactsReceiver(intent);
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localContactsReceiverReceiver_);
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread from any calling thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void bindTheListAndAdapter(final List<Object> cacheWithGroup) {
        // Always posts, even from the main thread, so the rebind runs later instead of during the
        // call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.bindTheListAndAdapter(cacheWithGroup);
            }
        });
    }

    @Override
    public void getDuduContactWithGroupResp(final Object[] contactsWithGroup) {
        // The response is likewise deferred to the main thread, which lets any thread deliver load
        // results.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.getDuduContactWithGroupResp(contactsWithGroup);
            }
        });
    }

    @Override
    public void showEmptyLayout() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ContactsFragment_.super.showEmptyLayout();
            }
        });
    }

    @Override
    public void doSearch(final String keyword) {
        // The id and serial both match the "searchTask" name that onSearch cancels; delay is zero.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("searchTask", 0, "searchTask") {

            @Override
            public void execute() {
                try {
                    ContactsFragment_.super.doSearch(keyword);
                } catch (Throwable e) {
                    // Any failure in the search is handed to the default uncaught-exception
                    // handler instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each setter stores one argument under its key and returns the builder for chaining; for
     * example builder().isCheck(true).build() yields a ContactsFragment_ whose bundle holds
     * is_check=true.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ContactsFragment_.FragmentBuilder_, ContactsFragment>
    {


        @Override
        public ContactsFragment build() {
            ContactsFragment_ fragment_ = new ContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactsFragment_.FragmentBuilder_ isCheck(boolean isCheck) {
            args.putBoolean(IS_CHECK_ARG, isCheck);
            return this;
        }

        public ContactsFragment_.FragmentBuilder_ notNeedSelectContact(boolean notNeedSelectContact) {
            args.putBoolean(NOT_NEED_SELECT_CONTACT_ARG, notNeedSelectContact);
            return this;
        }

        public ContactsFragment_.FragmentBuilder_ isExcludeSecretary(boolean isExcludeSecretary) {
            args.putBoolean(IS_EXCLUDE_SECRETARY_ARG, isExcludeSecretary);
            return this;
        }

        public ContactsFragment_.FragmentBuilder_ duduContacts(SerializableContactsArray duduContacts) {
            args.putSerializable(DUDU_CONTACTS_ARG, duduContacts);
            return this;
        }

        public ContactsFragment_.FragmentBuilder_ isMainList(boolean isMainList) {
            args.putBoolean(IS_MAIN_LIST_ARG, isMainList);
            return this;
        }

    }

}
