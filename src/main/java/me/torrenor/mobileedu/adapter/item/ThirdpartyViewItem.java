package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.ThirdPartyItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a ThirdPartyItem as a row with an icon, an arrow image and a name, which bind copies from
 * the item. The divider here is looked up as an ImageView, and bind leaves it alone. hideDivider
 * and showDivider are the only methods that change it, so a reused row keeps its previous divider
 * visibility until the caller sets it again.
 */
@EViewGroup(R.layout.item_third_party)
public class ThirdpartyViewItem extends RelativeLayout {


    @ViewById(R.id.img_thumb)
    ImageView imgThumb;
    @ViewById(R.id.img_arrow_next)
    ImageView imgArrow;

    @ViewById(R.id.txt_third_party_name)
    TextView txtName;
    @ViewById(R.id.view_split)
    ImageView viewSplit;

    public ThirdpartyViewItem(Context context) {
        super(context);
    }

    public void bind(ThirdPartyItem data) {
        imgThumb.setImageResource(data.getThirdpartyIconResource());
        imgArrow.setImageResource(data.getNextResource());
        txtName.setText(data.getThirdpartyName());
    }

    public void hideDivider() {
        viewSplit.setVisibility(View.GONE);
    }

    public void showDivider() {
        viewSplit.setVisibility(View.VISIBLE);
    }
}
