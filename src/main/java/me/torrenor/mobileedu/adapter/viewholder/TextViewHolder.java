/*
 * Shows one text chat message. It renders the send time and the text, centres text whose measured
 * width equals the minimum, and wires up long-press handling. For the current user's own messages
 * it also shows the send status and turns on resend when the status is 4. Views and helpers are
 * injected before afterInject reads minW, which needCenter depends on, so bind must only run after
 * injection is complete.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewHolder
public class TextViewHolder
    extends AvatarViewHolder
{

    @ViewById(R.id.txt_time)
    TextView txtTime;

    @ViewById(R.id.txt_content)
    TextView txtContent;

    @ViewById(R.id.img_fail)
    ImageView imgFail;

    @ViewById(R.id.img_loading)
    ImageView imgLoading;

    protected NormalCallback callback;

    /**
     * Minimum text width in pixels, read from a dimension resource in afterInject and compared
     * against in needCenter.
     */
    private int minW;

    @RootContext
    Context context;

    @Bean
    CommViewHolderUtils chatListAdapterUtils;

    @Pref
    UserInfoSP_ userInfoSp;

    public TextViewHolder(View itemView) {
        super(itemView);
    }

    @AfterInject void afterInject() {
        minW = context.getResources().getDimensionPixelSize(R.dimen.item_chat_txt_min_w);
    }

    @SuppressLint("RtlHardcoded")
    public void bind(DuduMessage data, int position) {
        super.bind(data);
        chatListAdapterUtils.setTimeText(txtTime, data);

        String txt = data.getMsgRaw();
        // Null or empty raw text becomes an empty string, so setTextViewText and the long-click
        // handler never receive null.
        if (TextUtils.isEmpty(txt)) {
            txt = "";
        }
        chatListAdapterUtils.setTextViewText(txtContent, txt, false);

        if (needCenter(txtContent)) {
            txtContent.setGravity(Gravity.CENTER);
        } else {
            txtContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        processLongClick(txtContent, txt, data);

        // A message is treated as mine when its sender equals the uid stored in user preferences.
        // Only mine gets the status UI, and the click listener is cleared only for mine.
        boolean mine = (data.getSender().equals(userInfoSp.uid().get()));
        if (mine) {
            // Clears a listener left by an earlier bind of this holder, since only case 4 sets one
            // again.
            txtContent.setOnClickListener(null);
            switch (data.getMsgStatus()) {

                case -1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, -1);
                    break;

                case 1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 1);
                    break;

                case 4:
                    // failed to send: tapping resends the message
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 4);
                    chatListAdapterUtils.clickToReSend(imgFail, data);
                    chatListAdapterUtils.clickToReSend(txtContent, data);
                    break;

                default:
                    break;

            }
        }
    }

    protected boolean needCenter(TextView textView) {
        // A spec of 0 is UNSPECIFIED with size 0, so the view reports the width it wants. Text is
        // centred only on an exact match: a measured width of 120 with minW 120 centres, while 121
        // does not.
        textView.measure(0, 0);
        int width = textView.getMeasuredWidth();
        return width == minW;
    }

    protected void processLongClick(View view, final String txt, final DuduMessage data) {
        chatListAdapterUtils.txtLongClick(view, txt, data, getPopMenuTitle(data));
    }

    /**
     * Subclasses can override this to give the long-press menu a title. This base returns null.
     */
    protected String getPopMenuTitle(DuduMessage data) {
        return null;
    }

}
