/*
 * Builds a TemplateViewHolder by binding its views to children of the item view, found by id, and
 * by filling its screen preferences, application and context fields. All of this runs in the
 * constructor right after the superclass constructor returns.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.views.IconFontTextView;

public class TemplateViewHolder_
    extends TemplateViewHolder
{


    public TemplateViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        screenSP = new ScreenSP_(viewItem.getContext());
        // Each cast assumes the view with that id has that type. findViewById returns null for an
        // id that is missing from the layout.
        imgTemplate = ((ImageView) viewItem.findViewById(R.id.img_template));
        imgTemplateContent = ((IconFontTextView) viewItem.findViewById(R.id.img_template_content));
        imgTemplateBorder = ((ImageView) viewItem.findViewById(R.id.img_border));
        imgTemplateCover = ((ImageView) viewItem.findViewById(R.id.img_template_cover));
        rlRoot = ((RelativeLayout) viewItem.findViewById(R.id.rl_root));
        txtName = ((TextView) viewItem.findViewById(R.id.txt_name));
        app = MainApp_.getInstance();
        context = viewItem.getContext();
    }

}
