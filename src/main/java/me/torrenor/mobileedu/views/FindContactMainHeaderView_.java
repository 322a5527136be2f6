/*
 * Fills the injected fields of FindContactMainHeaderView in the constructor, and its view fields
 * once the layout is inflated. While registering itself, the constructor swaps in this view's
 * notifier, so the notifyViewChanged call in onFinishInflate reaches onViewChanged. onViewChanged
 * binds the views and attaches listeners, and only then calls afterViews. build() gives a ready
 * view from code, because it calls onFinishInflate right after construction.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.events.IContactSearchEvent;
import me.torrenor.mobileedu.fragment.events.IFindContactEvent;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the injected fields, inflates layout_find_contact_main_header, wires the search field and
 * the card clicks, then runs afterViews. Search results from ContactsActions reach
 * fetchContactInfoResultResp on the main thread.
 */
public class FindContactMainHeaderView_
    extends FindContactMainHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, since build() calls onFinishInflate itself and XML inflation
     * calls it again.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Receives the listeners registered while init_ runs; this view registers itself there.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread delivers
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public FindContactMainHeaderView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returned typed as the base class. Without the onFinishInflate call the layout would stay
     * empty and afterViews would never run.
     */
    public static FindContactMainHeaderView build(Context context) {
        FindContactMainHeaderView_ instance = new FindContactMainHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A second call skips inflation but still reaches the parent's onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view as the parent; the notify that follows calls onViewChanged.
            inflate(getContext(), R.layout.layout_find_contact_main_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the registration below attach to it. The previous
        // notifier is restored at the end, so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        network = NetworkUtils_.getInstance_(getContext(), this);
        contactsActions = ContactsActions_.getInstance_(getContext(), this);
        mDialogHandle = DialogHandle_.getInstance_(getContext(), this);
        toastUtils = ToastUtils_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        // Both events go to the hosting activity.
        contactSeachEvent = ((IContactSearchEvent) ReflectInterfaceProxy.newInstance(IContactSearchEvent.class, getContext()));
        findContactEvent = ((IFindContactEvent) ReflectInterfaceProxy.newInstance(IFindContactEvent.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; the click and text wiring below
        // checks for null before using a view.
        searchLayout = ((RelativeLayout) hasViews.findViewById(R.id.search_layout));
        mEditTextContactId = ((EditText) hasViews.findViewById(R.id.edit_search));
        mViewContactSearch = ((ImageView) hasViews.findViewById(R.id.serarch_contact));
        mViewHeadLine = hasViews.findViewById(R.id.above_line);
        mBottomLine = hasViews.findViewById(R.id.bottom_line);
        if (mViewContactSearch != null) {
            mViewContactSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FindContactMainHeaderView_.this.searchContactClick();
                }
            });
        }
        setClick(hasViews.findViewById(R.id.close_keyboard), new Runnable() {
            @Override
            public void run() {
                closeKeyBoardClick();
            }
        });
        setClick(hasViews.findViewById(R.id.card_radar), new Runnable() {
            @Override
            public void run() {
                radarClick();
            }
        });
        setClick(hasViews.findViewById(R.id.card_invite_frind), new Runnable() {
            @Override
            public void run() {
                friendsInviteClick();
            }
        });
        setClick(hasViews.findViewById(R.id.card_qr_code), new Runnable() {
            @Override
            public void run() {
                qrCodeClick();
            }
        });
        // The same view as mEditTextContactId, looked up again as a TextView to attach the
        // watcher.
        TextView search = ((TextView) hasViews.findViewById(R.id.edit_search));
        if (search != null) {
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Called after every edit, including edits made from code, with the current
                    // text.
                    FindContactMainHeaderView_.this.onTextIdChanged(s);
                }
            });
        }
        // Runs last, so afterViews sees every field bound and every listener attached.
        afterViews();
    }

    /**
     * Wraps a Runnable in a click listener and skips ids that are absent from the layout.
     */
    private static void setClick(View view, final Runnable action) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
    }

    @Override
    public void fetchContactInfoResultResp(final int resultType, final DuduContact[] duduContacts,
                                           final DuduGroup[] duduGroups) {
        // Posting rather than calling directly makes the parent's handling run later on the main
        // thread, even when this is already called on it. The final arguments are captured for
        // that.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // Qualified with super, because an unqualified call would reach this override and
                // post again forever.
                FindContactMainHeaderView_.super.fetchContactInfoResultResp(resultType, duduContacts, duduGroups);
            }
        });
    }
}
