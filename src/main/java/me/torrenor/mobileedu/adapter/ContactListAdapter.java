/*
 * Backs a contact list with pinned sections that mixes LetterHeader entries, DuduContact entries
 * and any other objects in one list. getItemViewType sorts each entry by its runtime class.
 * getView, isEnabled and isItemViewTypePinned branch on that type, so headers are pinned, cannot
 * be clicked and are drawn as ItemIndicator views, while contacts become ContactAdapterItem views.
 * init sets the check and main-list flags along with an empty list, and setData replaces the
 * contents. Clicks raised by item views come back through onClick, which forwards them to the
 * registered ContactClickListener.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.item.ContactAdapterItem;
import me.torrenor.mobileedu.adapter.item.ContactAdapterItem_;
import me.torrenor.mobileedu.adapter.item.ItemIndicator;
import me.torrenor.mobileedu.adapter.item.ItemIndicator_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.listener.ItemViewListener;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.views.PinnedSectionListView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ContactListAdapter extends BaseAdapter implements ItemViewListener, PinnedSectionListView.PinnedSectionListAdapter {

	@RootContext
	Context context;

	private static final int VIEW_TYPE_INDICATOR = 0;
	private static final int VIEW_TYPE_CONTACT = 1;
	private static final int VIEW_TYPE_FUNCTION = 2;
	/**
	 * getViewTypeCount reports three types; any entry that is neither a header nor a contact gets
	 * type 2.
	 */
	private static int VIEW_TYPE_COUNT = 3;
	private List<Object> datas;
	private ContactClickListener mListener = null;
	private boolean isCheck;
	private boolean isMainList;
	/**
	 * Passed to every contact row before it is bound.
	 */
	private String groupCreator;

	@Bean(AnimUtils.class)
	IAnimUtils animUtils;

	public void setGroupCreator(String groupCreator) {
		this.groupCreator = groupCreator;
	}

	public void init(boolean check, boolean isMain) {
		this.datas = new ArrayList<Object>();
		this.isCheck = check;
		this.isMainList = isMain;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		if (type == VIEW_TYPE_INDICATOR) {
			return false;
		} else {
			return true;
		}
	}

	public List<Object> getData() {
		return this.datas;
	}

	/**
	 * Scans from the start and returns the first header whose letter matches, or -1. For example,
	 * with rows [A header, contact, B header], findIndexOf("B") returns 2.
	 */
	public int findIndexOf(String letter) {
		for (int i = 0; i < this.getCount(); i++) {
			Object obj = datas.get(i);
			if (obj instanceof LetterHeader) {
				String str = ((LetterHeader) obj).getLetter();
				if (str.equals(letter))
					return i;
			}
		}
		return -1;
	}

	/**
	 * The elements are copied into the adapter's own list, so later changes to the caller's list
	 * do not show up here.
	 */
	public synchronized void setData(List<Object> mDatas) {
		if (this.datas == null) {
			this.datas = new ArrayList<Object>();
		} else {
			this.datas.clear();
		}
		this.datas.addAll(mDatas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 before init or setData has created the list.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = null;
		DuduContact c;
		int type = getItemViewType(position);
		ContactAdapterItem item;
		ItemIndicator indicator;
		switch (type) {
		case VIEW_TYPE_INDICATOR:
			LetterHeader header = (LetterHeader) this.getItem(position);
			if (v == null) {
				indicator = ItemIndicator_.build(context);
			} else {
				indicator = (ItemIndicator) v;
			}
			indicator.bind(header, this.isMainList);
			view = indicator;
			break;
		case VIEW_TYPE_CONTACT:
			c = (DuduContact) this.getItem(position);
			if (v == null) {
				item = ContactAdapterItem_.build(context);
				view = item;
			} else {
				item = (ContactAdapterItem) v;
				view = item;
			}
			// Only true when the next row is a header. For the last row, with 5 rows and position
			// 4, the test 4 < 4 fails and the value stays false.
			boolean isIndicatorNext = false;
			if (position < this.getCount() - 1) {
				if (this.getItemViewType(position + 1) == VIEW_TYPE_INDICATOR) {
					isIndicatorNext = true;
				} else {
					isIndicatorNext = false;
				}
			}
			item.setGroupCreator(groupCreator);
			item.bind(c, position, isCheck, isMainList, isIndicatorNext, this);
			break;
		default:
			// Type 2 rows return the convertView unchanged, which may be null.
			view = v;
			break;
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		Object mObject = datas.get(position);
		// Headers are tested first, then contacts; anything else falls to type 2.
		return mObject instanceof LetterHeader ? VIEW_TYPE_INDICATOR
				: ((mObject instanceof DuduContact) ? VIEW_TYPE_CONTACT
						: VIEW_TYPE_FUNCTION);
	}

	public void setContactClickListener(ContactClickListener listener) {
		mListener = listener;
	}

	public interface ContactClickListener {
		public void contactActionClick(int position, View view);
	}

	@Override
	public void onClick(int position, View view) {
		if (mListener != null) {
			mListener.contactActionClick(position, view);
		}
	}

	/**
	 * Long clicks are ignored.
	 */
	@Override
	public void onLongClick(int position, View view) {
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return (viewType == VIEW_TYPE_INDICATOR);
	}

	/**
	 * Stores 1 or 0 as the select status on a contact entry, swaps the thumb drawable and runs the
	 * scale animation on the action layout. The view changes even when the entry is not a contact.
	 */
	public void performContactSelect(View view, int position, boolean isSelected) {
		Object obj = datas.get(position);
		if (obj instanceof DuduContact) {
			((DuduContact) obj).setSelectStatus(isSelected ? 1 : 0);
		}
		ImageView img = (ImageView) view.findViewById(R.id.contact_action_thumb);
		RelativeLayout out = (RelativeLayout) view.findViewById(R.id.contact_action_layout);
		if (isSelected) {
			img.setBackgroundResource(R.drawable.ic_contact_select);
		} else {
			img.setBackgroundResource(R.drawable.ic_check_normal);
		}
		animUtils.scaleButton(out, null);

	}

	/**
	 * Loops over a copy of the list and calls notify once if any contact has the same uid. No
	 * stored data is changed here.
	 */
	public synchronized void updateContact(DuduContact contact) {
		List<Object> datas = new ArrayList<Object>();
		datas.addAll(this.datas);
		for (Object data : datas) {
			if (data instanceof DuduContact && ((DuduContact) data).getDuduUid().equals(contact.getDuduUid())) {
				notifyDataSetChanged();
				break;
			}
		}
	}
}
