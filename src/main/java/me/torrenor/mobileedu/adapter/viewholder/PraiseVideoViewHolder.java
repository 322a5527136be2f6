/*
 * Shows a like or dislike notice for a video. bind parses the message's raw JSON into a
 * PraiseVideoExtra, passes its content through the face-text converter into the text view, and
 * chooses the text view's background from the action code.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.model.PraiseVideoExtra;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EViewHolder
public class PraiseVideoViewHolder extends RecyclerView.ViewHolder {

    @ViewById(R.id.txt_time)
    TextView txtTime;

    @RootContext
    Context context;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    public PraiseVideoViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(DuduMessage data) {
        // If parsing yields null, the text and background are left as they are.
        PraiseVideoExtra praiseVideoExtra = JsonProxy.fromJson(data.getMsgRaw(), PraiseVideoExtra.class);
        if (praiseVideoExtra != null) {
            String str = praiseVideoExtra.getContent();
            // The converter is given the target TextView along with the content string.
            txtTime.setText(faceUtils.getFaceTextImage(str, txtTime));
            setTxtBackground(praiseVideoExtra.getAction());
        }
    }

    /**
     * Action 1 sets the like background and 2 the dislike background; any other value keeps the
     * current background.
     */
    private void setTxtBackground(int action) {
        switch (action) {
            case 1:
                txtTime.setBackgroundResource(R.drawable.shape_bg_system_like);
                break;
            case 2:
                txtTime.setBackgroundResource(R.drawable.shape_bg_system_dislike);
                break;
        }
    }
}
