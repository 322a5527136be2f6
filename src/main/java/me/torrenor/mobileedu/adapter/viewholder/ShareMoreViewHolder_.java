/*
 * Completes ShareMoreViewHolder after its constructor. init_ creates the user preference wrapper
 * and finds the icon and name views. It routes a click on either view to shareMoreItemClick, then
 * fills the clipboard service, app, context and bean fields from the item view's context.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ShareMoreUtils_;

public class ShareMoreViewHolder_
        extends ShareMoreViewHolder {


    public ShareMoreViewHolder_(View itemView) {
        super(itemView);
        init_(itemView);
    }

    private void init_(View rootView) {
        userInfoSp = new UserInfoSP_(rootView.getContext());
        imgShareApp = ((ImageView) rootView.findViewById(R.id.img_share_app));
        txtShareApp = ((TextView) rootView.findViewById(R.id.txt_share_app));
        // Listeners are attached only to views that exist, matching the null checks in bind.
        if (imgShareApp != null) {
            imgShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareMoreViewHolder_.this.shareMoreItemClick();
                }
            });
        }
        if (txtShareApp != null) {
            txtShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareMoreViewHolder_.this.shareMoreItemClick();
                }
            });
        }
        // The clipboard comes from the item view's context as the CLIPBOARD_SERVICE system
        // service.
        cmanager = ((ClipboardManager) rootView.getContext().getSystemService(Context.CLIPBOARD_SERVICE));
        app = MainApp_.getInstance();
        context = rootView.getContext();
        duduMessageActions = DuduMessageActions_.getInstance_(rootView.getContext(), this);
        shareMoreUtils = ShareMoreUtils_.getInstance_(rootView.getContext(), this);
        dbhandler = DBHandler_.getInstance_(rootView.getContext(), this);
    }

}
