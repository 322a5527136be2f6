package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.RemoteContactItemWithFrom;
import me.torrenor.mobileedu.adapter.item.RemoteContactItemWithFrom_;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.ItemViewListener;
import me.torrenor.mobileedu.listener.RemoteContactslistItemListener;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Users found elsewhere (recommended, from Weibo or Facebook, from requests), each row telling
 * where the user comes from. The row's button accepts a request the user sent (through the
 * RemoteContactslistItemListener) or sends a friend request (through the
 * AddFriendRequestListener); on friends, on the user's own row and on requests already sent it
 * does nothing.
 */
@EBean
public class RemoteContactsWithFromAdapter extends BaseAdapter implements ItemViewListener {

    public interface AddFriendRequestListener {
        void sendFriendRequest(int position);
    }

    @RootContext
    Context context;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Pref
    UserInfoSP_ userInfoSp;

    private final List<DuduContact> datas = new ArrayList<>();
    private RemoteContactslistItemListener listener;
    private AddFriendRequestListener addFriendRequestListener;
    private ContactListType contactType;

    public void setListener(RemoteContactslistItemListener listener) {
        this.listener = listener;
    }

    public void setAddFriendRequestListener(AddFriendRequestListener addFriendRequestListener) {
        this.addFriendRequestListener = addFriendRequestListener;
    }

    public void setContactType(ContactListType contactType) {
        this.contactType = contactType;
    }

    /**
     * Appends the contacts.
     */
    public void addAll(List<DuduContact> contacts) {
        datas.addAll(contacts);
        notifyDataSetChanged();
    }

    public void addOne(DuduContact contact) {
        datas.add(contact);
        notifyDataSetChanged();
    }

    /**
     * Removes the contact with the same uid.
     */
    public void removeOne(DuduContact contact) {
        int index = getDataPosition(contact.getDuduUid());
        if (index >= 0) {
            datas.remove(index);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void setData(int position, DuduContact contact) {
        if (position >= 0 && position < datas.size()) {
            datas.set(position, contact);
        }
    }

    /**
     * Marks the contact with this uid as accepted.
     */
    public void updateAccept(String uid) {
        int index = getDataPosition(uid);
        if (index >= 0) {
            datas.get(index).setPersonType(ContactType.REQUEST_APPROVE);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the request state (person type and request text) of each given contact onto the
     * listed contact with the same uid.
     */
    public void updateReqData(DuduContact[] contacts) {
        for (DuduContact request : contacts) {
            int index = getDataPosition(request.getDuduUid());
            if (index >= 0) {
                DuduContact contact = datas.get(index);
                contact.setPersonType(request.getPersonType());
                contact.setExtra(request.getExtra());
            }
        }
        notifyDataSetChanged();
    }

    private int getDataPosition(String uid) {
        for (int i = 0; i < datas.size(); i++) {
            if (TextUtils.equals(datas.get(i).getDuduUid(), uid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public DuduContact getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteContactItemWithFrom item = convertView == null
                ? RemoteContactItemWithFrom_.build(context) : (RemoteContactItemWithFrom) convertView;
        item.bind(datas.get(position), position, this);
        return item;
    }

    @Override
    public void onClick(int position, View view) {
        DuduContact contact = getItem(position);
        if (contact == null) {
            return;
        }
        ContactType type = contact.getPersonType();
        if (type == ContactType.NEW_REQUEST || type == ContactType.REQUEST_READ) {
            if (listener != null) {
                listener.onAcceptClick(position);
            }
            return;
        }
        if (type == ContactType.REQUEST_SENT || type == ContactType.REQUEST_APPROVE
                || dbHandler.isMyFriend(contact.getDuduUid())
                || TextUtils.equals(userInfoSp.uid().get(), contact.getDuduUid())) {
            return;
        }
        // The row shows "sent" at once; the answer refreshes the list later.
        contact.setPersonType(ContactType.REQUEST_SENT);
        notifyDataSetChanged();
        if (addFriendRequestListener != null) {
            addFriendRequestListener.sendFriendRequest(position);
        }
    }

    @Override
    public void onLongClick(int position, View view) {
    }
}
