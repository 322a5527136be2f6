package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.model.FaceData;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One cell of a sticker (GIF) grid: the sticker's still picture, or its alias when it has none.
 * The cell's tag is its FaceData.
 */
@EViewGroup(R.layout.item_face_gif)
public class GifFaceGridItem extends RelativeLayout {

    @ViewById(R.id.img_face)
    ImageView imgFace;

    @ViewById(R.id.txt_face)
    TextView txtFace;

    public GifFaceGridItem(Context context) {
        super(context);
    }

    public void bind(FaceData data) {
        setTag(data);
        if (data == null) {
            imgFace.setImageDrawable(null);
            txtFace.setText("");
            return;
        }
        if (data.getId() != 0) {
            txtFace.setVisibility(GONE);
            imgFace.setVisibility(VISIBLE);
            imgFace.setImageResource(data.getId());
        } else {
            imgFace.setVisibility(GONE);
            txtFace.setVisibility(VISIBLE);
            txtFace.setText(data.getAlias());
        }
    }
}
