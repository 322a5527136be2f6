/*
 * Renders a one-letter section header row whose layout and two views AndroidAnnotations attaches
 * before bind is called.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.model.LetterHeader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_indicator)
public class ItemIndicator extends RelativeLayout {

    @ViewById(R.id.txtIndicator)
    TextView txtIndicator;
    @ViewById(R.id.relative_indicator)
    RelativeLayout relativeIndicator;

    public ItemIndicator(Context context) {
        super(context);
    }

    /**
     * isMainList picks the colour pair: true gives a bg_black_30 background with bg_white text,
     * false gives bg_main with color_1. h must not be null, since its letter is read
     * unconditionally.
     */
    public void bind(LetterHeader h, boolean isMainList) {
        relativeIndicator.setBackgroundColor(getResources().getColor(isMainList ? R.color.bg_black_30 : R.color.bg_main));
        txtIndicator.setTextColor(getResources().getColor(isMainList ? R.color.bg_white : R.color.color_1));
        txtIndicator.setText(h.getLetter());
    }
}
