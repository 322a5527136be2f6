/*
 * Wires GroupVideoWatcherViewHolder in its constructor. It finds the root, avatar and name views
 * by id and routes clicks on the root to watcherClick. The listener is only attached when the root
 * view exists in the layout.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.views.CGImageView;

public class GroupVideoWatcherViewHolder_
        extends GroupVideoWatcherViewHolder {

    public GroupVideoWatcherViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View view) {
        rlRootWatcher = ((RelativeLayout) view.findViewById(R.id.rl_root_watcher));
        imgAvatar = ((CGImageView) view.findViewById(R.id.img_avatar));
        txtName = ((TextView) view.findViewById(R.id.txt_name));
        if (rlRootWatcher != null) {
            rlRootWatcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupVideoWatcherViewHolder_.this.watcherClick();
                }
            });
        }
    }

}
