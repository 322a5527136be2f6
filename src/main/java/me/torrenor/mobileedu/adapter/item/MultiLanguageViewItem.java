/*
 * Displays one language choice in a list: its display name, and a check image that is visible only
 * when the item is selected.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.MultiLanguageItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_multi_language)
public class MultiLanguageViewItem extends RelativeLayout{

    @ViewById(R.id.txt_language_name)
    TextView txtLanguageName;
    @ViewById(R.id.img_language_selected)
    ImageView imgLanguageSelected;

    public MultiLanguageViewItem(Context context) {
        super(context);
    }

    public void bind(MultiLanguageItem multiLanguageItem) {
        txtLanguageName.setText(multiLanguageItem.getDisplayName());
        // Both branches set visibility, so a row view reused for another language never keeps the
        // previous check state; GONE also frees the image's space.
        if (multiLanguageItem.isSelected()) {
            imgLanguageSelected.setVisibility(VISIBLE);
        } else {
            imgLanguageSelected.setVisibility(GONE);
        }
    }
}
