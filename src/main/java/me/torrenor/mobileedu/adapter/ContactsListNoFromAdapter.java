/*
 * Holds DuduContact entries shown as RemoteContactItemNoFrom rows. Each row is bound with its
 * position, the list type set by setType, and the contact callback. The mutators find entries by
 * getDuduUid, so every stored contact needs a non-null uid, and each change calls
 * notifyDataSetChanged. Clicks arriving through onClick hand the clicked contact to the
 * ContactlistAdapterCallback when one is set.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.RemoteContactItemNoFrom;
import me.torrenor.mobileedu.adapter.item.RemoteContactItemNoFrom_;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.ContactlistAdapterCallback;
import me.torrenor.mobileedu.listener.ItemListener;
import me.torrenor.mobileedu.listener.RemoteContactslistItemListener;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ContactsListNoFromAdapter extends BaseAdapter implements ItemListener {

	@RootContext
	Context context;
	@Bean(DBHandler.class)
	IDBHandler dbHandler;
	private List<DuduContact> datas;

	private RemoteContactslistItemListener listener = null;

	private ContactlistAdapterCallback contactlistAdapterCallback;

	/**
	 * Stores the callback that getView passes to each row and that onClick calls.
	 */
	public void setBlacklistAdapterCallback(ContactlistAdapterCallback blacklistAdapterCallback) {
		this.contactlistAdapterCallback = blacklistAdapterCallback;
	}

	public void setListener(RemoteContactslistItemListener listener) {
		this.listener = listener;
	}

	private ContactListType mType;

	public void setType(ContactListType type) {
		mType = type;
	}

	{
		// The instance initializer creates the list before any setter or mutator can run.
		datas = new ArrayList<DuduContact>();
	}

	public void addOne(DuduContact contact) {
		this.datas.add(contact);
		this.notifyDataSetChanged();
	}

	public void removeOne(DuduContact contact) {
		// Removes the first contact with a matching uid. When nothing matches, the index is -1 and
		// nothing is removed or notified.
		int index = getDataPosition(contact.getDuduUid());
		if (index != -1) {
			this.datas.remove(index);
			this.notifyDataSetChanged();
		}
	}

	private int getDataPosition(String uid) {
		int position = -1;
		for (int i = 0; i < this.datas.size(); i++) {
			DuduContact data = this.datas.get(i);
			if (data.getDuduUid().equals(uid)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * For each incoming contact, copies personType and extra onto the stored contact with the same
	 * uid. set stores the same object back, and notify runs on every inner pass: 2 incoming and 3
	 * stored contacts give 6 calls.
	 */
	public void updateReqData(DuduContact[] contacts) {
		for (DuduContact newReqContact : contacts) {
			for (int i = 0; i < this.datas.size(); i++) {
				DuduContact contact = this.datas.get(i);
				if (contact.getDuduUid().equals(newReqContact.getDuduUid())) {
					contact.setPersonType(newReqContact.getPersonType());
					contact.setExtra(newReqContact.getExtra());
				}
				this.datas.set(i, contact);
				this.notifyDataSetChanged();
			}
		}
	}

	public void updateStatus(DuduContact contact) {
		for (DuduContact tcontact : this.datas) {
			// Matching here uses DuduContact.equals rather than a uid check, and only personType
			// is copied, onto the first match.
			if (tcontact.equals(contact)) {
				tcontact.setPersonType(contact.getPersonType());
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Replaces the contents rather than appending to them.
	 */
	public void addAll(List<DuduContact> contacts) {
		this.datas.clear();
		this.datas.addAll(contacts);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public DuduContact getItem(int position) {
		// Returns null for an out-of-range position, while getView and onClick index the list
		// directly.
		return position >= 0 && position < datas.size() ? this.datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoteContactItemNoFrom contactItemNoFrom;
		if (convertView == null) {
			contactItemNoFrom = RemoteContactItemNoFrom_.build(this.context);
		} else {
			contactItemNoFrom = (RemoteContactItemNoFrom) convertView;
		}
		contactItemNoFrom.bind(this.datas.get(position), position, this.mType, contactlistAdapterCallback);
		return contactItemNoFrom;
	}

	@Override
	public void onClick(int position) {
		Utils.debug("debug:item" + position + "click");
		DuduContact duduContact = this.datas.get(position);
		if (contactlistAdapterCallback != null)
			contactlistAdapterCallback.doContactAction(duduContact);
	}

	@Override
	public void onLongClick(int position) {
	}

	/**
	 * Returns the remaining size either way. From 5 contacts, a match leaves 4 and no match
	 * returns 5.
	 */
	public int removeContactById(String contactUid) {
		for (int i = 0; i < this.datas.size(); i++) {
			if (datas.get(i).getDuduUid().equals(contactUid)) {
				this.datas.remove(i);
				this.notifyDataSetChanged();
				return this.datas.size();
			}
		}
		return this.datas.size();
	}

	/**
	 * Marks the first contact with this uid as REQUEST_APPROVE and stops.
	 */
	public void updateAccept(String uid) {
		for (int i = 0; i < this.datas.size(); i++) {
			DuduContact contact = this.datas.get(i);
			if (contact.getDuduUid().equals(uid)) {
				contact.setPersonType(ContactType.REQUEST_APPROVE);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
}
