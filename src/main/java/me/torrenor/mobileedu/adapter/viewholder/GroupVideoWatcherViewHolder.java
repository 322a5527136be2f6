/*
 * One row in a list of group contacts offered as watchers. It loads the contact's avatar thumbnail
 * and shows the name only when the contact is selected as a watcher. A tap on the row reports the
 * row's adapter position to the ItemListener set through setItemClickListener.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.listener.ItemListener;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.ViewById;

@EViewHolder
public class GroupVideoWatcherViewHolder extends RecyclerView.ViewHolder {

    @ViewById(R.id.rl_root_watcher) RelativeLayout rlRootWatcher;
    @ViewById(R.id.img_avatar) CGImageView imgAvatar;
    @ViewById(R.id.txt_name) TextView txtName;

    ItemListener listener;

    public GroupVideoWatcherViewHolder(View itemView) {
        super(itemView);
    }

    public void setItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public void bind(DuduGroupContact groupContact) {
        imgAvatar.loadThumb(groupContact.getContact().getAvatarUrl());
        txtName.setText(groupContact.getContact().getShowName());
        txtName.setVisibility(groupContact.isSelectedAsWatcher() ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.rl_root_watcher)
    void watcherClick() {
        // getAdapterPosition is negative (RecyclerView.NO_POSITION, -1) while the row is being
        // removed or its position is not yet known. The check below skips the listener in that
        // case and when no listener is set.
        int pos = getAdapterPosition();
        Utils.debug("GroupVideo >> watcherClick listener==null? " + (listener == null) + " AdapterPos: " + pos);
        if (listener != null && pos >= 0) {
            listener.onClick(getAdapterPosition());
        }
    }

}
