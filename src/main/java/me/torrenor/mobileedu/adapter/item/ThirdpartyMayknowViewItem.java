package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.ThirdpartyBean;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a ThirdpartyBean as a row with an icon, a next-arrow image and a name, all taken from the
 * bean by bind. bind does not use position and does not touch the divider view. hideDivider and
 * showDivider set that view separately, and on a reused row the divider keeps its last state until
 * one of them is called again.
 */
@EViewGroup(R.layout.item_third_party_mayknow)
public class ThirdpartyMayknowViewItem extends RelativeLayout {

    @ViewById(R.id.img_action)
    ImageView imgAction;
    @ViewById(R.id.action_next)
    ImageView imgNext;

    @ViewById(R.id.txt_action_name)
    TextView actionName;

    @ViewById(R.id.view_split)
    View viewSplit;

    public ThirdpartyMayknowViewItem(Context context) {
        super(context);
    }

    public void bind(int position, ThirdpartyBean data) {
        imgAction.setImageResource(data.getThirdpartyIconResource());
        imgNext.setImageResource(data.getNextResource());
        actionName.setText(data.getThirdpartyName());
    }

    public void hideDivider() {
        viewSplit.setVisibility(View.GONE);
    }

    public void showDivider() {
        viewSplit.setVisibility(View.VISIBLE);
    }

}
