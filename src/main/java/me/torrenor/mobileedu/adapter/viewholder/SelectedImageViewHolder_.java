/*
 * Completes SelectedImageViewHolder right after the base constructor runs. init_ finds the root,
 * panel, border and image views by id in the item view, and takes the shared MainApp instance. It
 * also obtains the config and utils beans for the item's context, so every field bind relies on is
 * set before bind can be called.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.util.UtilsImpl_;
import me.torrenor.mobileedu.views.CGImageView;

public class SelectedImageViewHolder_
    extends SelectedImageViewHolder
{

    public SelectedImageViewHolder_(View itemView) {
        super(itemView);
        init_(itemView);
    }

    private void init_(View rootView) {
        imageBorder = ((ImageView) rootView.findViewById(R.id.img_selected_border));
        imageViewSelected = ((CGImageView) rootView.findViewById(R.id.img_selected));
        panelLayout = ((RelativeLayout) rootView.findViewById(R.id.rl_selected_img));
        rootLayout = ((RelativeLayout) rootView.findViewById(R.id.rl_selected_image_root));
        app = MainApp_.getInstance();
        context = rootView.getContext();
        config = ConfigHandler_.getInstance_(rootView.getContext(), this);
        utils = UtilsImpl_.getInstance_(rootView.getContext(), this);
    }

}
