/*
 * Shows one row of a message panel list: the text at a given position with face images
 * substituted, in that position's colour, over a background shape chosen by the row's place in the
 * list and by the panel style. The view's tag holds the same converted text, built a second time
 * with a null target view.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.IMessagePannel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_message_pannel)
public class MessagePanelItem extends RelativeLayout {

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    /**
     * Null until setStyle is called; any value other than Black, including null, selects the light
     * set of backgrounds.
     */
    private IMessagePannel.Style style;
    @ViewById(R.id.txt_item_message_pannel)
    TextView txtItemMessagePannel;

    public MessagePanelItem(Context context) {
        super(context);
    }

    public void setStyle(IMessagePannel.Style style) {
        this.style = style;
    }

    /**
     * datas and colors are indexed by the same position, so colors must be at least as long as
     * datas. With three entries, position 0 gets the top shape, 2 the bottom shape and 1 the
     * medium shape.
     */
    public void bind(String[] datas, int[] colors, int position) {
        String content = datas[position];
        txtItemMessagePannel.setText(faceUtils.getFaceTextImage(content, txtItemMessagePannel));
        txtItemMessagePannel.setTextColor(colors[position]);
        setTag(faceUtils.getFaceTextImage(content,null));
        if (style == IMessagePannel.Style.Black) {
            // Position 0 is tested before the last index, so a one-entry list lands in the top
            // branch here and is corrected below.
            if (position == 0) {
                imageUtils.setBackgroundResShape(this, R.drawable.selector_item_message_pannel_black_top);
            } else if (position == datas.length - 1) {
                imageUtils.setBackgroundResShape(this, R.drawable.selector_item_message_pannel_black_bottom);
            } else {
                imageUtils.setBackgroundResShape(this, R.drawable.selector_item_message_pannel_black_medium);
            }
        } else {
            if (position == 0) {
                imageUtils.setBackgroundResShape(this, R.drawable.selector_item_message_pannel_top);
            } else if (position == datas.length - 1) {
                imageUtils.setBackgroundResShape(this, R.drawable.selector_item_message_pannel_bottom);
            } else {
                imageUtils.setBackgroundResShape(this, R.drawable.selector_item_message_pannel_medium);
            }
        }
        // A single row is both first and last, so the top shape chosen above is replaced with the
        // standalone panel shape for the current style.
        if (datas.length==1){
            if (style == IMessagePannel.Style.Black){
                imageUtils.setBackgroundResShape(this,R.drawable.selector_message_pannel_black);
            }else{
                imageUtils.setBackgroundResShape(this,R.drawable.selector_message_pannel);
            }
        }
    }
}
