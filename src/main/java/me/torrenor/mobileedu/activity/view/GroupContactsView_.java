/*
 * Subclass of GroupContactsView that does its wiring. The constructor fills the adapter, actions,
 * utils and settings proxy while this view's own notifier is current. The first onFinishInflate
 * then inflates the layout and fires onViewChanged, which finds the grid and label and attaches
 * their click handlers. Both response callbacks post to a main-thread Handler before running the
 * parent's handling, so the parent's code runs on the UI thread even when a response arrives on
 * another thread.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.activity.view.interfaces.ISettingActivity;
import me.torrenor.mobileedu.adapter.GroupContactAdapter_;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.util.ContactInfoUtils_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_group_contact into GroupContactsView, fills its beans, binds the grid (item taps go
 * to itemClick) and the "all members" label, and puts the two group answers on the main thread.
 * The host calls afterViews(group, isOwner) itself.
 */
public class GroupContactsView_ extends GroupContactsView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a repeated call does not inflate the layout a
     * second time; the super call below still runs on every call.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One Handler per instance, bound to the main looper; work posted to it runs on the UI thread
     * in the order it was posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public GroupContactsView_(Context context) {
        super(context);
        init_();
    }

    public static GroupContactsView build(Context context) {
        GroupContactsView_ instance = new GroupContactsView_(context);
        // A view created with new is not inflated by a LayoutInflater, so build must call
        // onFinishInflate itself; otherwise the children would never be added and the fields would
        // stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_group_contact, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current so that the listener registration below attaches to
        // it, and not to whatever notifier an enclosing construction had set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactAdapter = GroupContactAdapter_.getInstance_(getContext());
        groupActions = GroupActions_.getInstance_(getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(getContext(), this);
        settingActivity = ReflectInterfaceProxy.newInstance(ISettingActivity.class, getContext());
        // Puts back the notifier that was current before, so an enclosing construction keeps its
        // own.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup can return null if the layout lacks that id, so each listener is attached
        // only when its view was found.
        gvGroupContacts = (GridView) hasViews.findViewById(R.id.gv_group_contact);
        tvContactsMore = (TextView) hasViews.findViewById(R.id.tv_contacts_more);
        if (tvContactsMore != null) {
            tvContactsMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupContactsView_.this.showAllContactsClick();
                }
            });
        }
        if (gvGroupContacts != null) {
            gvGroupContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupContactsView_.this.itemClick(position);
                }
            });
        }
    }

    @Override
    public void getDuduGroupContactsAllResp(final DuduGroupContact[] groupContacts, final int contactsCount) {
        // The arguments are captured as finals and post returns at once; the parent's handling
        // runs later, on the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // GroupContactsView_.super calls the parent's implementation, not this override;
                // calling the override would post again and never reach the parent.
                GroupContactsView_.super.getDuduGroupContactsAllResp(groupContacts, contactsCount);
            }
        });
    }

    @Override
    public void getDuduGroupContactsResp(final DuduGroupContact[] groupContacts, final int contactsCount) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupContactsView_.super.getDuduGroupContactsResp(groupContacts, contactsCount);
            }
        });
    }
}
