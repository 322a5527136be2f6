/*
 * Subclass whose constructor runs init_ after the parent constructor; init_ finds the five key
 * views by id inside the item view so that RecyclerKeyViewHolder's bind can use them.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;

public class RecyclerKeyViewHolder_ extends RecyclerKeyViewHolder {


    public RecyclerKeyViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View view) {
        textView = ((TextView) (view.findViewById(R.id.key_text_textView)));
        keyFunctionLayout = ((RelativeLayout) (view.findViewById(R.id.key_function_layout)));
        imageView = ((ImageView) (view.findViewById(R.id.key_icon_imageView)));
        keyNumberLayout = ((RelativeLayout) (view.findViewById(R.id.key_number_layout)));
        relativeLayout = ((RelativeLayout) (view.findViewById(R.id.key_keyboard_item)));
    }
}
