/*
 * SearchFriendView's beans are filled in the constructor. onFinishInflate then inflates the layout
 * once, and onViewChanged binds the views, wires the two buttons and the text watcher, and finally
 * runs afterViews. doSearchContact runs the search off the UI thread. Its results come back
 * through updateSearchContactResult and updateSearchGroupResult, which are always posted to the
 * main thread. So result handling can touch views even when it is called from the background
 * search.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.ContactCacheManager_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates layout_friend_search into SearchFriendView, fills its beans, binds the search row, its
 * two buttons and the text watcher, then runs afterViews. The search runs in the background and
 * its results are shown on the main thread.
 */
public class SearchFriendView_ extends SearchFriendView implements HasViews, OnViewChangedListener {

    /**
     * Stops a second inflation when onFinishInflate is called once by build and again by the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The main looper's handler, used to bring search results back to the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public SearchFriendView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself so that a view made in code is fully bound before it is
     * returned.
     */
    public static SearchFriendView build(Context context) {
        SearchFriendView_ instance = new SearchFriendView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating fires onViewChanged, which binds the views below and runs afterViews.
            inflate(getContext(), R.layout.layout_friend_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes the beans created here register with this view's notifier, then puts back the
        // earlier one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        contactsActions = ContactsActions_.getInstance_(getContext(), this);
        dialogHandler = DialogHandle_.getInstance_(getContext(), this);
        contactCacheManager = ContactCacheManager_.getInstance_(getContext(), this);
        groupCacheManager = GroupCacheManager_.getInstance_(getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id; the listeners below are attached
        // only to views that were found.
        btnSearchLayout = (RelativeLayout) hasViews.findViewById(R.id.btn_search);
        etFriendSearch = (EditText) hasViews.findViewById(R.id.et_friend_search);
        mViewContactSearch = (ImageView) hasViews.findViewById(R.id.img_contact_search);
        rlSearch = (RelativeLayout) hasViews.findViewById(R.id.rl_search);
        btnAddSearch = (IconFontTextView) hasViews.findViewById(R.id.btn_add_search);
        rlSearchFriend = (RelativeLayout) hasViews.findViewById(R.id.rl_search_friend);
        if (btnAddSearch != null) {
            // The add button runs addFriendClick and the search row runs searchClick.
            btnAddSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchFriendView_.this.addFriendClick();
                }
            });
        }
        if (btnSearchLayout != null) {
            btnSearchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchFriendView_.this.searchClick();
                }
            });
        }
        if (etFriendSearch != null) {
            // Only afterTextChanged does anything: every edit passes the full new text to
            // onTextIdChanged.
            etFriendSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    SearchFriendView_.this.onTextIdChanged(s);
                }
            });
        }
        // Runs last, after every view and listener is in place.
        afterViews();
    }

    @Override
    public void doSearchContact(final String contactId) {
        // No id, delay or serial: each search starts at once and may overlap an earlier one.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SearchFriendView_.super.doSearchContact(contactId);
                } catch (Throwable e) {
                    // Errors from the search go to the default uncaught-exception handler instead
                    // of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateSearchGroupResult(final DuduGroup group) {
        // Posted to the main thread, so the superclass can update views whatever thread reported
        // the group.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFriendView_.super.updateSearchGroupResult(group);
            }
        });
    }

    @Override
    public void updateSearchContactResult(final DuduContact contact) {
        // Same as the group result: contact results always reach the superclass on the UI thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SearchFriendView_.super.updateSearchContactResult(contact);
            }
        });
    }
}
