/*
 * Binds a chat row that ignores the message body. After the inherited avatar binding, it sets the
 * time and shows a fixed tip string from resources, passed through the face helper. It then
 * attaches the shared long-press handler with an empty title argument.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.util.CommViewHolderUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EViewHolder
public class UnknownViewHolder
    extends AvatarViewHolder
{

    @RootContext
    Context context;

    @ViewById(R.id.txt_time)
    TextView txtTime;

    @ViewById(R.id.txt_content)
    TextView txtContent;

    @Bean
    CommViewHolderUtils chatListAdapterUtils;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    public UnknownViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final DuduMessage data) {
        super.bind(data);
        chatListAdapterUtils.setTimeText(txtTime, data);
        // This text is the same for every message; only the time, the avatar and the long-press
        // target depend on data.
        String txt = context.getString(R.string.chat_unknow_tips);
        txtContent.setText(faceUtils.getFaceTextImage(txt, txtContent));
        chatListAdapterUtils.viewLongClick(txtContent, data, "");

    }

}
