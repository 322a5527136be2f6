/*
 * Feeds a grid of member cells and action cells that share one layout. getView tells them apart by
 * class and shows either the avatar or the action icon. setData copies the list, so later edits to
 * the caller's list do not show until it runs again.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.model.ContactActionItem;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Cells of the group member grid: members (DuduGroupContact) with avatar and name, then the add
 * and remove cells (ContactActionItem, type 1 adds, 2 removes), which report taps to the
 * ContactActionListener.
 */
@EBean
public class GroupContactAdapter extends BaseAdapter {

    public interface ContactActionListener {
        void doContactAction(boolean isAdd);
    }

    @RootContext
    Context context;

    private final List<Object> datas = new ArrayList<>();
    private ContactActionListener contactActionListener;

    public void setContactActionInterface(ContactActionListener listener) {
        this.contactActionListener = listener;
    }

    /**
     * Replaces the cells with a copy of the given list.
     */
    public void setData(List<Object> cells) {
        datas.clear();
        if (cells != null) {
            datas.addAll(cells);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, unlike getView, which indexes the
        // list directly.
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_contact, parent, false);
        }
        CGImageView avatar = (CGImageView) view.findViewById(R.id.contact_thumb);
        ImageView action = (ImageView) view.findViewById(R.id.contact_action_thumb);
        TextView name = (TextView) view.findViewById(R.id.contact_name);
        // Anything that is not a ContactActionItem is cast to DuduGroupContact, so the list must
        // hold only these two types.
        Object item = datas.get(position);
        if (item instanceof ContactActionItem) {
            final ContactActionItem actionItem = (ContactActionItem) item;
            avatar.setVisibility(View.GONE);
            action.setVisibility(View.VISIBLE);
            action.setImageResource(actionItem.getIconRes());
            // Cleared because a recycled cell may still show a member's name.
            name.setText("");
            // The listener is read at tap time, not bind time, so one set later still gets taps;
            // type 1 reports isAdd true and any other type false.
            view.setOnClickListener(v -> {
                if (contactActionListener != null) {
                    contactActionListener.doContactAction(actionItem.getType() == 1);
                }
            });
        } else {
            DuduContact contact = ((DuduGroupContact) item).getContact();
            avatar.setVisibility(View.VISIBLE);
            action.setVisibility(View.GONE);
            // A member without a contact still gets a cell: loadThumb receives null and the name
            // is blank.
            avatar.loadThumb(contact == null ? null : contact.getAvatarUrl());
            name.setText(contact == null ? "" : contact.getShowName());
            // Member cells leave the tap to the grid's item click.
            view.setOnClickListener(null);
            // Must follow setOnClickListener, which marks the view clickable even for a null
            // listener; a clickable cell would take the tap before the grid's item click.
            view.setClickable(false);
        }
        return view;
    }
}
