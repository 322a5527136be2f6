/*
 * Fills in the annotated fields and callbacks of LocalContactFragment. onCreate reads the
 * arguments and creates the beans, preferences, receiver filter and activity-close proxy. Once the
 * view exists, onViewChanged finds the views, attaches the item-click and text listeners, and
 * calls afterViews last. The @UiThread methods post their call to a main-looper handler. doSearch
 * runs on the serial "searchTask" background queue. The local refresh receiver is registered in
 * onResume and removed in onPause, and FragmentBuilder_ writes the two arguments into the bundle.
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
import me.torrenor.mobileedu.adapter.LocalContactAdapter_;
import me.torrenor.mobileedu.fragment.events.IActivityCloseEvent;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.views.SlideBarBaseView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class LocalContactFragment_
    extends LocalContactFragment
    implements HasViews, OnViewChangedListener
{

    public final static String GAME_ID_ARG = "game_id";
    public final static String IS_FROM_SHARE_ARG = "is_check";
    /**
     * Backs findViewById. It is null before onCreateView and after onDestroyView, so view lookups
     * return null then.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_, so the registerOnViewChangedListener call
        // inside it lands on this fragment's notifier; the previous one is put back afterwards.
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
        // Uses a view from the superclass if it gives one; otherwise inflates the fragment layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_local_contact, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Runs before super.onCreate. It creates the preferences, registers for view changes, reads
     * the arguments, creates the beans and adds the refresh action to the filter. It then wraps
     * the activity in a reflective IActivityCloseEvent proxy.
     */
    private void init_(Bundle savedInstanceState) {
        userInfoSp = new UserInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = MainApp_.getInstance();
        dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        mContactActions = ContactsActions_.getInstance_(getActivity(), this);
        mAdapter = LocalContactAdapter_.getInstance_(getActivity(), this);
        // Must match the action in the @Receiver annotation for the refresh broadcast to arrive.
        intentFilter1_.addAction("me.torrenor.mobilecg_local_contact_refresh");
        activityCloseEvent = ((IActivityCloseEvent) ReflectInterfaceProxy.newInstance(IActivityCloseEvent.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View binding waits until the view exists, which triggers onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocalContactFragment_.FragmentBuilder_ builder() {
        return new LocalContactFragment_.FragmentBuilder_();
    }

    /**
     * Every view field is assigned before the listeners are attached and before afterViews runs,
     * so afterViews can use all of them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewSerach = ((EditText) hasViews.findViewById(R.id.edit_search));
        lstInviteFriend = ((ListView) hasViews.findViewById(R.id.lst_invite_friend));
        txtEmpty = ((TextView) hasViews.findViewById(R.id.txt_empty));
        mSlideBar = ((SlideBarBaseView) hasViews.findViewById(R.id.slide_bar_base_view_local_contact));
        mSearchEnableIcon = ((ImageView) hasViews.findViewById(R.id.search_enable));
        mSearchDisableIcon = ((RelativeLayout) hasViews.findViewById(R.id.search_disable));
        txtListPostionHint = ((TextView) hasViews.findViewById(R.id.list_position));
        if (lstInviteFriend!= null) {
            lstInviteFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    LocalContactFragment_.this.itemClick(i);
                }
            });
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.edit_search));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only afterTextChanged is forwarded, so onSearch sees the whole edited
                        // text once per change.
                        LocalContactFragment_.this.onSearch(s, view);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });
            }
        }
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the defaults false and 0.
        if (args_!= null) {
            if (args_.containsKey(IS_FROM_SHARE_ARG)) {
                isFromShare = args_.getBoolean(IS_FROM_SHARE_ARG);
            }
            if (args_.containsKey(GAME_ID_ARG)) {
                gameId = args_.getInt(GAME_ID_ARG);
            }
        }
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver localContactsReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            LocalContactFragment_.this.localContactsReceiver(intent);
        }

    }
    ;
    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to onResume and onPause, so refresh broadcasts sent while the
        // fragment is paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localContactsReceiverReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localContactsReceiverReceiver_);
        super.onPause();
    }

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void showEmptyLayout(final boolean isShow) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LocalContactFragment_.super.showEmptyLayout(isShow);
            }

        }
        );
    }

    @Override
    public void bindTheListAndAdapter(final List<Object> cacheWithGroup) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LocalContactFragment_.super.bindTheListAndAdapter(cacheWithGroup);
            }

        }
        );
    }

    @Override
    public void getDuduContactWithGroupResp(final Object[] localContacts) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LocalContactFragment_.super.getDuduContactWithGroupResp(localContacts);
            }

        }
        );
    }

    @Override
    public void responseOfShareContent(final int status, final String desc, final String clickUrl, final String imageUrl) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LocalContactFragment_.super.responseOfShareContent(status, desc, clickUrl, imageUrl);
            }

        }
        );
    }

    @Override
    public void changeIndexLetters(final List<Object> datas) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LocalContactFragment_.super.changeIndexLetters(datas);
            }

        }
        );
    }

    @Override
    public void doSearch(final String keyWord) {
        // The id lets onSearch cancel this task. The serial name makes searches run one at a time
        // in order, and the delay is 0.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("searchTask", 0, "searchTask") {


            @Override
            public void execute() {
                try {
                    LocalContactFragment_.super.doSearch(keyWord);
                } catch (Throwable e) {
                    // Errors from the search go to the default uncaught-exception handler instead
                    // of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * For example, builder().isFromShare(true).gameId(5).build() stores both values in the
     * arguments that init_ reads back.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<LocalContactFragment_.FragmentBuilder_, LocalContactFragment>
    {


        @Override
        public LocalContactFragment build() {
            LocalContactFragment_ fragment_ = new LocalContactFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LocalContactFragment_.FragmentBuilder_ isFromShare(boolean isFromShare) {
            args.putBoolean(IS_FROM_SHARE_ARG, isFromShare);
            return this;
        }

        public LocalContactFragment_.FragmentBuilder_ gameId(int gameId) {
            args.putInt(GAME_ID_ARG, gameId);
            return this;
        }

    }

}
