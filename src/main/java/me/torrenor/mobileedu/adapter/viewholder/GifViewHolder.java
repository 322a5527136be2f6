/*
 * Binds a chat message whose raw text names a GIF emoji. It loads the matching .gif file into the
 * gif view, sets the time label and the long-press menu, and for messages the current user sent it
 * shows send-status indicators and resend handlers. Playback follows attachment: on attach the
 * holder registers with eventSender and starts the animation, and on detach it stops and
 * unregisters. In between, each GifEmojiPlayEvent starts or stops the animation, and
 * getPopMenuTitle returns null here as the hook for the long-press menu title.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.events.GifEmojiPlayEvent;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;

@EViewHolder
public class GifViewHolder extends AvatarViewHolder {
    public GifViewHolder(View itemView) {
        super(itemView);
    }

    @ViewById(R.id.img_fail)
    ImageView imgFail;
    @ViewById(R.id.img_loading)
    ImageView imgLoading;
    @ViewById(R.id.gif)
    CGImageView gif;
    @ViewById(R.id.view_cover)
    View viewCover;

    @Pref
    UserInfoSP_ userInfoSp;

    @RootContext
    Context context;

    @ViewById(R.id.txt_time)
    TextView txtTime;

    @Bean(TimeUtils.class)
    ITimeUtils timeUtils;

    @Bean
    CommViewHolderUtils chatListAdapterUtils;

    @Bean(EventSender.class)
    IEventSender eventSender;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    /**
     * Calls super.bind first so the inherited avatar part is set up before this holder's parts,
     * and p is not read. The GIF path is the GIF data directory, then the name gifHashtable maps
     * the raw message text to, then .gif, loaded at ORIGINAL size.
     */
    public void bind(DuduMessage data, int p, Hashtable<String, String> gifHashtable) {
        super.bind(data);
        chatListAdapterUtils.setTimeText(txtTime, data);
        // 动态表情item
        String text = data.getMsgRaw();
        gif.load(fileHandler.getFileDirByType(IFileHandler.DataDir.GIF)
                + gifHashtable.get(text) + ".gif", ImageLoadType.ORIGINAL);
        processLongClick(viewCover, data);
        // Status handling runs only when the sender equals the uid stored in userInfoSp, so
        // messages from others get no status indicators or resend handlers from this method.
        boolean mine = (data.getSender().equals(userInfoSp.uid().get()));
        if (mine) {

            // Cleared on every own-message bind because only the status-4 branch below hands gif
            // to clickToReSend again. Whatever an earlier bind attached to gif is dropped before
            // the status branches decide.
            gif.setOnClickListener(null);
            // Statuses other than -1, 1 and 4 match no case and leave the indicators as they were.
            switch (data.getMsgStatus()) {
                case -1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading,
                            -1);
                    break;
                case 1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading,
                            1);
                    break;
                case 4:
                    // offer resending only once the retry window has passed
                    if (timeUtils.isTheTimeLater(data.getSendTime(),
                            30000L)) {
                        chatListAdapterUtils.clickToReSend(gif, data);
                        chatListAdapterUtils.clickToReSend(imgFail, data);
                        chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading,
                                4);
                    } else {
                        // A status-4 message that fails the time check is drawn with the -1
                        // indicator and gets no resend handlers.
                        chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading,
                                -1);
                    }
                    break;
            }
        }
    }

    protected void processLongClick(View view, DuduMessage message) {
        chatListAdapterUtils.mediaLongClick(view, message, getPopMenuTitle(message));
    }

    // 子类用于扩展长按时显示的标题
    protected String getPopMenuTitle(DuduMessage message) {
        return null;
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Registration here and unregistration in onDetachedFromWindow must stay paired so
        // onGifPlayEvent reaches only attached holders.
        eventSender.register(this);
        gif.playGifAnimation();
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        eventSender.unregister(this);
        gif.stopGifAnimation();
    }

    @Subscribe
    public void onGifPlayEvent(GifEmojiPlayEvent event){
        if(event.isPlay()){
            gif.playGifAnimation();
        }else {
            gif.stopGifAnimation();
        }
    }
}
