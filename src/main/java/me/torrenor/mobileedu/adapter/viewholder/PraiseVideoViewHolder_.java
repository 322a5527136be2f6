/*
 * Subclass whose constructor runs init_ after the parent constructor, looking up the text view and
 * supplying the context and helper beans that PraiseVideoViewHolder's bind relies on.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.FaceUtils_;

public class PraiseVideoViewHolder_ extends PraiseVideoViewHolder {


    public PraiseVideoViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View view) {
        txtTime = ((TextView) (view.findViewById(R.id.txt_time)));
        context = view.getContext();
        faceUtils = FaceUtils_.getInstance_(view.getContext(), this);
        dbHandler = DBHandler_.getInstance_(view.getContext(), this);
    }

}
