/*
 * Draws one key of a keypad grid. bind shows a digit, an icon, or an empty disabled slot depending
 * on the key tag. For non-empty keys it restores the layout's original background and passes
 * clicks to the listener with the key's position.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.item.KeyInfo;
import me.torrenor.mobileedu.listener.KeyboardClickListener;

import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.ViewById;

@EViewHolder
public class RecyclerKeyViewHolder extends RecyclerView.ViewHolder {

    @ViewById(R.id.key_keyboard_item)
    RelativeLayout relativeLayout;
    @ViewById(R.id.key_number_layout)
    RelativeLayout keyNumberLayout;
    @ViewById(R.id.key_text_textView)
    TextView textView;
    @ViewById(R.id.key_function_layout)
    RelativeLayout keyFunctionLayout;
    @ViewById(R.id.key_icon_imageView)
    ImageView imageView;

    /**
     * The background the key layout had before any bind; it is captured once because an empty key
     * replaces it, and a recycled holder must restore it.
     */
    private Drawable defaultBackground;
    private boolean defaultBackgroundSaved;

    public RecyclerKeyViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final KeyInfo keyInfo, final int position, final KeyboardClickListener listener) {
        if (null != keyInfo) {
            // Captured on the first bind with a non-null key, before any branch can change the
            // background.
            if (!defaultBackgroundSaved) {
                defaultBackground = relativeLayout.getBackground();
                defaultBackgroundSaved = true;
            }
            //判断数字key
            if (keyInfo.getTag() == KeyInfo.KeyTag.NUMBER_KEY) {
                keyNumberLayout.setVisibility(View.VISIBLE);
                keyFunctionLayout.setVisibility(View.GONE);
                // Number keys show the int content as text, while function keys use the same int
                // as a drawable resource id.
                textView.setText(keyInfo.getContentInt() + "");
            //功能key
            } else if (keyInfo.getTag() == KeyInfo.KeyTag.FUNCTION_KEY) {
                keyNumberLayout.setVisibility(View.GONE);
                keyFunctionLayout.setVisibility(View.VISIBLE);
                imageView.setImageResource(keyInfo.getContentInt());
                //空key
            } else if (keyInfo.getTag() == KeyInfo.KeyTag.EMPTY_KEY) {
                // Empty keys get their own background and are disabled so they take no clicks;
                // returning here skips the restore and listener below and leaves the number and
                // function layouts as they were.
                relativeLayout.setBackgroundResource(R.drawable.selector_background_empty_key);
                relativeLayout.setEnabled(false);
                return;
            }

            // Reached for number, function and any other tag, undoing the background and disabled
            // state left by an earlier empty-key bind.
            relativeLayout.setBackgroundDrawable(defaultBackground);
            relativeLayout.setEnabled(true);

            // Each bind sets a new listener holding this position and key; with a null listener,
            // taps do nothing.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKeyClick(position, keyInfo);
                    }
                }
            });
        }
    }
}
