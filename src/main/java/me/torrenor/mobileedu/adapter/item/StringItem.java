package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.model.LetterHeader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the letter of a LetterHeader in one text view. bind does not use isMainList, so the row
 * looks the same whichever list it is in.
 */
@EViewGroup(R.layout.item_string)
public class StringItem extends RelativeLayout {
    @ViewById(R.id.txtIndicator)
    TextView txtIndicator;

    public StringItem(Context context) {
        super(context);
    }

    public void bind(LetterHeader header, boolean isMainList) {
        txtIndicator.setText(header.getLetter());
    }
}
