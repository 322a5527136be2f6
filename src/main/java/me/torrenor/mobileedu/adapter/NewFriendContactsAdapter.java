/*
 * Shows two row kinds in one list and picks the row view by the element's class. DuduContact rows
 * use RemoteContactItemWithFrom; anything else is cast to GroupContactRecord and shown by
 * NewFriendGroupContctsItem. Each row view is bound with its position and this adapter, whose
 * onClick passes that position to onAcceptClick. Rows can be appended, cleared, replaced by
 * position or by group and contact id, and a friend request can be marked approved by uid.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.NewFriendGroupContctsItem;
import me.torrenor.mobileedu.adapter.item.NewFriendGroupContctsItem_;
import me.torrenor.mobileedu.adapter.item.RemoteContactItemWithFrom;
import me.torrenor.mobileedu.adapter.item.RemoteContactItemWithFrom_;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.listener.ItemListener;
import me.torrenor.mobileedu.listener.ItemViewListener;
import me.torrenor.mobileedu.listener.RemoteContactslistItemListener;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Incoming friend requests (DuduContact) and requests to join the user's groups
 * (GroupContactRecord) in one list. The accept button of a row is reported to the
 * RemoteContactslistItemListener with the row's position.
 */
@EBean
public class NewFriendContactsAdapter extends BaseAdapter implements ItemViewListener, ItemListener {

    /**
     * Two view types make the list recycle each row kind only into a view of the same class, which
     * the casts in getView depend on.
     */
    private static final int VIEW_TYPE_CONTACT = 0;
    private static final int VIEW_TYPE_GROUP_CONTACT = 1;

    @RootContext
    Context context;

    /**
     * DuduContact and GroupContactRecord rows in display order; the positions given to the
     * listener index this list.
     */
    private final List<Object> datas = new ArrayList<>();
    private RemoteContactslistItemListener listener;
    private ContactListType contactType;

    public void setListener(RemoteContactslistItemListener listener) {
        this.listener = listener;
    }

    public void setContactType(ContactListType contactType) {
        this.contactType = contactType;
    }

    /**
     * Appends the rows.
     */
    public void addAll(List<Object> rows) {
        datas.addAll(rows);
        notifyDataSetChanged();
    }

    public void removeAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the row at position.
     */
    public void setData(int position, Object row) {
        // An out-of-range position is ignored, and nothing is refreshed here, so the caller must
        // update the list to show the new row.
        if (position >= 0 && position < datas.size()) {
            datas.set(position, row);
        }
    }

    /**
     * Replaces the request of the same contact to the same group.
     */
    public void setData(GroupContactRecord record) {
        // Every matching record is replaced, not only the first, and the list is not refreshed
        // here.
        for (int i = 0; i < datas.size(); i++) {
            Object obj = datas.get(i);
            if (obj instanceof GroupContactRecord
                    && TextUtils.equals(((GroupContactRecord) obj).getGroupId(), record.getGroupId())
                    && TextUtils.equals(((GroupContactRecord) obj).getContactId(), record.getContactId())) {
                datas.set(i, record);
            }
        }
    }

    /**
     * Marks the friend request of this user as accepted.
     */
    public void updateContactAccept(String uid) {
        // Stops at the first contact with that uid and refreshes only when one is found; an
        // unknown uid changes nothing.
        for (Object obj : datas) {
            if (obj instanceof DuduContact && TextUtils.equals(((DuduContact) obj).getDuduUid(), uid)) {
                ((DuduContact) obj).setPersonType(ContactType.REQUEST_APPROVE);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a DuduContact counts as a group request, which matches the cast
        // in getView.
        return datas.get(position) instanceof DuduContact ? VIEW_TYPE_CONTACT : VIEW_TYPE_GROUP_CONTACT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = datas.get(position);
        if (obj instanceof DuduContact) {
            RemoteContactItemWithFrom item = convertView == null
                    ? RemoteContactItemWithFrom_.build(context) : (RemoteContactItemWithFrom) convertView;
            item.bind((DuduContact) obj, position, this);
            return item;
        }
        NewFriendGroupContctsItem item = convertView == null
                ? NewFriendGroupContctsItem_.build(context) : (NewFriendGroupContctsItem) convertView;
        item.bind((GroupContactRecord) obj, position, this);
        return item;
    }

    @Override
    public void onClick(int position, View view) {
        // Both click forms end in onAcceptClick; the view argument is dropped.
        onClick(position);
    }

    @Override
    public void onClick(int position) {
        // Clicks made before setListener is called are ignored.
        if (listener != null) {
            listener.onAcceptClick(position);
        }
    }

    @Override
    public void onLongClick(int position, View view) {
    }

    @Override
    public void onLongClick(int position) {
    }
}
