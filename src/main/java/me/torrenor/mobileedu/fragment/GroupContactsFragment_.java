/*
 * Extends GroupContactsFragment with the wiring its fields and callbacks need. init_ fills the
 * injected helpers and reads the fragment arguments before the parent's onCreate runs.
 * onViewCreated then triggers onViewChanged, which binds the views, attaches the click, item and
 * search listeners and finally calls afterViews. Results that touch the UI (bindTheListAndAdapter,
 * getDuduGroupContactsAllResp) are reposted to the main thread, while doSearch is pushed onto a
 * serial background task named searchTask. FragmentBuilder_ writes the same argument keys that
 * injectFragmentArguments_ reads, so a fragment built through it starts with those values.
 */
package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.adapter.ContactListAdapter_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.fragment.events.IActivityNext;
import me.torrenor.mobileedu.model.SerializableContactsArray;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.CallUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.ContactUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.views.SlideBarBaseView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class GroupContactsFragment_ extends GroupContactsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; changing one string
     * without the other silently drops that argument. DUDU_GROUP_ARG carries a whole serialized
     * DuduGroup, not a number.
     */
    public final static String DUDU_CONTACTS_ARG = "dudu_contacts";
    public final static String IS_MAIN_LIST_ARG = "is_main_list";
    public final static String IS_CHECK_ARG = "is_check";
    public final static String DUDU_GROUP_ARG = "group_id";
    public final static String IS_SHOW_SLIDE_BAR_ARG = "is_show_slide_bar";
    public final static String IS_EXCLUDE_SELF_ARG = "is_exclude_self";

    /**
     * Bound to the main looper so the posted overrides below run on the UI thread whatever thread
     * calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * The root returned from onCreateView; null before it and after onDestroyView, which
     * findViewById relies on.
     */
    private View contentView_;

    /**
     * Collects the listeners registered during init_ and fires them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so registerOnViewChangedListener in init_ lands here,
        // then restores the previous one so an enclosing component keeps its own. init_ runs
        // before super.onCreate so the parent already sees its helpers and arguments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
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
        // Uses the parent's view if it builds one; otherwise falls back to fragment_contacts,
        // inflated without attaching because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the stale root first so lookups after destruction return null rather than detached
        // views.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Order matters: the listener is registered and the arguments injected before any helper is
     * created, and all fields are set before onViewChanged can call afterViews. nextButtonEvent
     * wraps the host activity through ReflectInterfaceProxy as an IActivityNext.
     */
    private void init_(Bundle savedInstanceState) {
        userInfoSp = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApp = MainApp_.getInstance();
        groupActions = GroupActions_.getInstance_(getActivity(), this);
        mDialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(getActivity(), this);
        mContactsAdapter = ContactListAdapter_.getInstance_(getActivity(), this);
        contactUtils = ContactUtils_.getInstance_(getActivity(), this);
        mCallUtils = CallUtils_.getInstance_(getActivity(), this);
        mAnim = AnimUtils_.getInstance_(getActivity(), this);
        nextButtonEvent = (IActivityNext) ReflectInterfaceProxy.newInstance(IActivityNext.class, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that onCreateView has stored contentView_, so the lookups there
        // find real views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListContacts = ((ListView) hasViews.findViewById(R.id.lstContcts));
        mViewSerach = ((EditText) hasViews.findViewById(R.id.edit_search));
        mSearchDisableIcon = ((RelativeLayout) hasViews.findViewById(R.id.search_disable));
        mSlideBar = ((SlideBarBaseView) hasViews.findViewById(R.id.slideBarBaseViewContacts));
        mTextViewEmptyContact = ((TextView) hasViews.findViewById(R.id.txt_empty));
        mSearchEnableIcon = ((ImageView) hasViews.findViewById(R.id.search_enable));
        mTxtListPostionHint = ((TextView) hasViews.findViewById(R.id.list_position));
        {
            // If the layout has no relative_title_right, the add-contact action is simply not
            // wired.
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupContactsFragment_.this.ClickAddContact();
                    }

                }
                );
            }
        }
        if (mListContacts!= null) {
            mListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes position first and then view, the reverse of the listener's own
                    // order.
                    GroupContactsFragment_.this.contactListItemClick(position, view);
                }

            }
            );
        }
        // This is the same edit_search view as mViewSerach. Every edit, including clearing the
        // field, passes the whole text to onSearch.
        final TextView searchView = ((TextView) hasViews.findViewById(R.id.edit_search));
        if (searchView != null) {
            searchView.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    GroupContactsFragment_.this.onSearch(s, searchView);
                }

            }
            );
        }
        // Runs last so afterViews sees every bound view and listener.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Each field is overwritten only when its key is present, so missing keys keep the
        // parent's defaults. With no arguments at all, nothing changes.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(IS_SHOW_SLIDE_BAR_ARG)) {
                isShowSlideBar = args_.getBoolean(IS_SHOW_SLIDE_BAR_ARG);
            }
            if (args_.containsKey(DUDU_CONTACTS_ARG)) {
                duduContacts = ((SerializableContactsArray) args_.getSerializable(DUDU_CONTACTS_ARG));
            }
            if (args_.containsKey(IS_CHECK_ARG)) {
                isCheck = args_.getBoolean(IS_CHECK_ARG);
            }
            if (args_.containsKey(IS_MAIN_LIST_ARG)) {
                isMainList = args_.getBoolean(IS_MAIN_LIST_ARG);
            }
            if (args_.containsKey(IS_EXCLUDE_SELF_ARG)) {
                isExcludeSelf = args_.getBoolean(IS_EXCLUDE_SELF_ARG);
            }
            if (args_.containsKey(DUDU_GROUP_ARG)) {
                duduGroup = ((DuduGroup) args_.getSerializable(DUDU_GROUP_ARG));
            }
        }
    }

    @Override
    public void bindTheListAndAdapter(final List<Object> cacheWithGroup) {
        // Posting makes the call asynchronous: it returns at once and the parent's method runs
        // later on the UI thread, in post order, for example after a background search hands over
        // its results.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupContactsFragment_.super.bindTheListAndAdapter(cacheWithGroup);
            }

        }
        );
    }

    @Override
    public void getDuduGroupContactsAllResp(final DuduGroupContact[] groupContacts, final int contactsCount) {
        // Makes the same hop to the UI thread for the group-contacts response; the array reference
        // and the count are captured at call time.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupContactsFragment_.super.getDuduGroupContactsAllResp(groupContacts, contactsCount);
            }

        }
        );
    }

    @Override
    public void doSearch(final String keyWord) {
        // Tasks sharing the serial searchTask run one after another, and the id lets
        // BackgroundExecutor.cancelAll cancel them as a group. Any throwable from the parent
        // search is handed to the default uncaught-exception handler instead of being lost inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("searchTask", 0, "searchTask") {


            @Override
            public void execute() {
                try {
                    GroupContactsFragment_.super.doSearch(keyWord);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Chainable builder: every setter stores into args and returns this, so calls can be combined
     * in any order before build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GroupContactsFragment>
    {


        @Override
        public GroupContactsFragment build() {
            // Instantiates this subclass, not the parent, so the wiring above runs; the builder's
            // args bundle becomes the fragment's arguments.
            GroupContactsFragment_ fragment_ = new GroupContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isShowSlideBar(boolean isShowSlideBar) {
            args.putBoolean(IS_SHOW_SLIDE_BAR_ARG, isShowSlideBar);
            return this;
        }

        public FragmentBuilder_ duduContacts(SerializableContactsArray duduContacts) {
            args.putSerializable(DUDU_CONTACTS_ARG, duduContacts);
            return this;
        }

        public FragmentBuilder_ isCheck(boolean isCheck) {
            args.putBoolean(IS_CHECK_ARG, isCheck);
            return this;
        }

        public FragmentBuilder_ isMainList(boolean isMainList) {
            args.putBoolean(IS_MAIN_LIST_ARG, isMainList);
            return this;
        }

        public FragmentBuilder_ isExcludeSelf(boolean isExcludeSelf) {
            args.putBoolean(IS_EXCLUDE_SELF_ARG, isExcludeSelf);
            return this;
        }

        public FragmentBuilder_ duduGroup(DuduGroup duduGroup) {
            args.putSerializable(DUDU_GROUP_ARG, duduGroup);
            return this;
        }

    }

}
