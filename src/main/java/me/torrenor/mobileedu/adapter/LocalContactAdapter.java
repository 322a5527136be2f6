package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.item.ItemIndicator;
import me.torrenor.mobileedu.adapter.item.ItemIndicator_;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The phone's address book: letter headers (LetterHeader) and contacts (LocalContact). When the
 * list is used to share or invite, each contact has a check box, and the checked contacts' numbers
 * can be read back.
 */
@EBean
public class LocalContactAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_INDICATOR = 0;
    private static final int VIEW_TYPE_CONTACT = 1;

    @RootContext
    Context context;

    private List<Object> datas;
    private boolean isFromShare;

    /**
     * Must run before the other methods.
     */
    public void init() {
        datas = new ArrayList<>();
    }

    /**
     * With true the contacts show check boxes.
     */
    public void setFromShare(boolean isFromShare) {
        this.isFromShare = isFromShare;
        notifyDataSetChanged();
    }

    public List<Object> getData() {
        return datas;
    }

    /**
     * Replaces the rows with a copy of the given list.
     */
    public void setData(List<Object> rows) {
        datas.clear();
        datas.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * The position of the header with this letter, or -1.
     */
    public int findIndexOf(String letter) {
        for (int i = 0; i < datas.size(); i++) {
            Object obj = datas.get(i);
            if (obj instanceof LetterHeader && TextUtils.equals(((LetterHeader) obj).getLetter(), letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The numbers of the checked contacts in list order; with withCountryCode a number gets its
     * country code in front ("+8613800000000"). An empty list when none is checked.
     */
    public List<String> getSelectedPhones(boolean withCountryCode) {
        List<String> phones = new ArrayList<>();
        for (Object obj : datas) {
            if (obj instanceof LocalContact && ((LocalContact) obj).isChecked()) {
                LocalContact contact = (LocalContact) obj;
                String number = contact.getNumber();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (withCountryCode && !TextUtils.isEmpty(contact.getCountryCode()) && !number.startsWith("+")) {
                    number = "+" + contact.getCountryCode() + number;
                }
                phones.add(number);
            }
        }
        return phones;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position) instanceof LetterHeader ? VIEW_TYPE_INDICATOR : VIEW_TYPE_CONTACT;
    }

    /**
     * Headers cannot be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_CONTACT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = datas.get(position);
        if (obj instanceof LetterHeader) {
            ItemIndicator indicator = convertView == null ? ItemIndicator_.build(context) : (ItemIndicator) convertView;
            indicator.bind((LetterHeader) obj, false);
            return indicator;
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_local_contact, parent, false);
        }
        final LocalContact contact = (LocalContact) obj;
        CGImageView thumb = (CGImageView) view.findViewById(R.id.contact_thumb);
        thumb.loadThumb(contact.getPhotoThumbnailUri());
        ((TextView) view.findViewById(R.id.contact_name)).setText(contact.getShowName());
        ((TextView) view.findViewById(R.id.txt_number)).setText(contact.getNumber());
        CheckBox check = (CheckBox) view.findViewById(R.id.check_contact);
        // Not focusable, so a tap beside the box still reaches the list's item click.
        check.setFocusable(false);
        check.setOnCheckedChangeListener(null);
        check.setVisibility(isFromShare ? View.VISIBLE : View.GONE);
        check.setChecked(contact.isChecked());
        check.setEnabled(contact.isEnable());
        check.setOnCheckedChangeListener((button, checked) -> contact.setChecked(checked));
        return view;
    }
}
