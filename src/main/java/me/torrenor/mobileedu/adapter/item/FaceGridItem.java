package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.model.FaceData;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One cell of the static emoji grid. The cell's tag tells the grid what a tap does: the FaceData
 * to insert, or the String "delete" for the extra cell after the faces, which deletes one emoji
 * or character.
 */
@EViewGroup(R.layout.item_face)
public class FaceGridItem extends RelativeLayout {

    public static final String TAG_DELETE = "delete";

    @ViewById(R.id.img_face)
    ImageView imgFace;

    @ViewById(R.id.txt_face)
    TextView txtFace;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    public FaceGridItem(Context context) {
        super(context);
    }

    /**
     * A null face makes the delete cell. A face is shown by its drawable when it has one, else as
     * the emoji text.
     */
    public void bind(FaceData data) {
        if (data == null) {
            txtFace.setVisibility(GONE);
            imgFace.setVisibility(VISIBLE);
            imgFace.setImageResource(R.drawable.ic_txt_delete);
            setTag(TAG_DELETE);
            return;
        }
        if (data.getId() != 0) {
            txtFace.setVisibility(GONE);
            imgFace.setVisibility(VISIBLE);
            imgFace.setImageResource(data.getId());
        } else {
            imgFace.setVisibility(GONE);
            txtFace.setVisibility(VISIBLE);
            txtFace.setText(faceUtils.getFaceTextImage(data.getResName(), txtFace));
        }
        setTag(data);
    }
}
