/*
 * Renders one image chat message in a row that also shows an avatar. bind sizes the picture area,
 * draws the upload, download or error overlay for the message status, starts a thumbnail load, and
 * wires up tap and long-press actions. The holder registers itself as the image view's state
 * callback, so onSuccess and onFailure later rewrite the stored size and, for network URLs, the
 * in-memory status. They then redraw the overlay through the same changeImageUI path. Because
 * those callbacks read duduMessage, isMine, isNetworkUrl, imgWidth and imgHeight, bind must set
 * all of them before the load begins.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.imagepipeline.common.ResizeOptions;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.ImagePreviewActivity_;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.constant.PreviewType;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.ImageStateCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewHolder
public class ImageViewHolder extends AvatarViewHolder implements ImageStateCallback {
    @ViewById(R.id.relative_image)
    RelativeLayout relativeImage;
    @ViewById(R.id.txt_tip)
    TextView txtTip;
    @ViewById(R.id.linear_upload)
    LinearLayout linearUpload;
    @ViewById(R.id.img_upload)
    ImageView imgUpload;
    @ViewById(R.id.txt_time)
    TextView txtTime;
    @ViewById(R.id.img_picture)
    CGImageView imgPicture;

    @RootContext(applicationContext = true)
    Context context;
    @Bean
    CommViewHolderUtils chatListAdapterUtils;

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;

    @Pref
    ScreenSP_ screenSp;
    @Pref
    UserInfoSP_ userInfoSp;

    /**
     * Last message bound here; the next bind compares its UUID to detect a rebind of the same
     * message, and the load callbacks update and redraw it.
     */
    private DuduMessage duduMessage;
    /**
     * Overlay width last used, set by bind and overwritten by onSuccess with the loaded size, so a
     * rebind of the same message starts from the real image size instead of the square default.
     */
    int imgWidth;
    int imgHeight;
    boolean isMine;
    /**
     * Derived from the URI in bind; only when it is true do the load callbacks change the message
     * status.
     */
    boolean isNetworkUrl=false;

    public ImageViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final DuduMessage data, final int position) {
        super.bind(data);

        // Must be computed before duduMessage is replaced below, since the comparison needs the
        // previous message.
        boolean isBindSameMsg=false;
        if(duduMessage!=null&&data!=null && TextUtils.equals(duduMessage.getMsgUUID(),data.getMsgUUID())){
            isBindSameMsg=true;
        }
        duduMessage=data;

        chatListAdapterUtils.setTimeText(txtTime,data);
        // True when the sender equals the stored uid; it chooses between resend and preview on tap
        // and picks the overlay icon.
        final boolean mine = data.getSender().equals(userInfoSp.uid().get());
        isMine=mine;
        String url=data.getMsgRaw();
        // A missing raw value becomes an empty string so the parse and prefix checks below get a
        // non-null string; such a value then takes the local-image branch.
        if(Utils.isNull(url)){
            url="";
        }
        isNetworkUrl= UriUtil.isNetworkUri(Uri.parse(url));
        // The default box is a square half the screen width: with a width of 1080, max is 540 and
        // a network image starts at 540 by 540.
        int max=screenSp.width().get()/2;
        int width=max,height=max;

        if(isBindSameMsg){//相同消息复用上次的宽高
            width = imgWidth;
            height = imgHeight;
        }
        if(!url.startsWith("http://") && !url.startsWith("https://")){//本地图片
            Point point = imageUtils.getScaledSize(url, max);
            width = point.x;
            height = point.y;
        }

        // Kept so the load callbacks and the next bind of the same message can reuse them.
        imgWidth = width;
        imgHeight = height;

        // The overlay is drawn before the load starts, so a callback fired from showMsgImage finds
        // it already sized and can redraw it.
        changeImageUI(relativeImage, linearUpload,imgUpload,txtTip,position, mine,data, width, height);
        showMsgImage(data);

        imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps repeated within the utility's double-click window under this key are
                // ignored.
                if(Utils.isFastDoubleClick("chat.image.item.click")) return;

                // Status 4 counts as failed; only the sender's own failed message is resent, and a
                // received one falls through to preview.
                boolean isFail=data.getMsgStatus()==4;
                if(mine && isFail){
                    chatListAdapterUtils.reSendOneTalkData(data);
                }else{
                    // Preview opens only once isSend reports true; otherwise the tap does nothing.
                    if(!data.isSend()){
                        return;
                    }

                    // The preview screen receives the raw URL or path, the talk preview type, the
                    // message UUID and the conversation id as extras.
                    Intent intent=new Intent(context, ImagePreviewActivity_.class);
                    intent.putExtra("pic_url", data.getMsgRaw());
                    intent.putExtra("preview_type", PreviewType.TALK);
                    intent.putExtra("msg_uuid",data.getMsgUUID());
                    intent.putExtra("from",data.getConversationId());
                    context.startActivity(intent);
                }
            }
        });
        processLongClick(imgPicture,data);
    }

    /**
     * Status -1 uses viewLongClick and every other status uses mediaLongClick; both receive the
     * title from getPopMenuTitle.
     */
    protected void processLongClick(View v,final DuduMessage data) {
        if (data.getMsgStatus() == -1) {
            chatListAdapterUtils.viewLongClick(v, data, getPopMenuTitle(data));
        } else {
            chatListAdapterUtils.mediaLongClick(v, data, getPopMenuTitle(data));
        }
    }

    /**
     * Returns null here; a subclass can override it to supply a menu title.
     */
    protected String getPopMenuTitle(DuduMessage message) {
        return null;
    }

    /**
     * Requests only the thumbnail, resized to at most max by max, with tap-to-retry on; the
     * callback is registered again on each call so a reload started by the retry click also
     * reports back to this holder.
     */
    private void showMsgImage(DuduMessage data){
        String url= data.getMsgRaw();
        if(Utils.isNull(url)){
            url="";
        }
        int max=screenSp.width().get()/2;
        imgPicture.setImageStateCallback(this);

        CGImageView.OptionParams optionParams=new CGImageView.OptionParams();
        optionParams.tapToRetry=true;
        imgPicture.load(url, ImageLoadType.THUMB_ONLY,0,new ResizeOptions(max,max),optionParams);
    }

    /**
     * 显示图片相关ui
     */
    private void changeImageUI(RelativeLayout relativeImage, LinearLayout linearUpload, ImageView imgUpload, TextView txtTip, int position, boolean mine, DuduMessage data, int width, int height) {
        Utils.debug("ImageViewHolder - changeImageUI msg status "+data.getMsgStatus());
        // Status -1 draws the progress overlay, 1 hides the overlay, 3 shows a download overlay
        // only for network URLs, and 4 shows the error overlay; any other status leaves the
        // overlay as it was.
        switch (data.getMsgStatus()) {
            case -1:
                //确定上传进度图片大小与图片大小一直
                showImageMsgSendingUI(linearUpload, imgUpload, txtTip,data, width, height);
                break;
            case 1:
                //上传成功隐藏进度UI
                linearUpload.setVisibility(View.GONE);
                break;
            case 3:
                if(isNetworkUrl){
                    showImageMsgDownloadingUI(linearUpload, imgUpload, txtTip, data,width, height);
                }
                break;
            case 4://原始图片and缩略图片都加载失败了
                // For received messages a tap on the image container restarts the thumbnail load.
                if(!mine){
                    clickImageToReDownload(relativeImage,data);//缩略图加载失败，手动点击重新下载缩略图
                }

                showImageMsgErrorUI(linearUpload, imgUpload, txtTip, width, height);
                break;
        }
    }

    /**
     *  显示图片消息上传或者下载失败ui
     */
    private void showImageMsgErrorUI(LinearLayout linearUpload, ImageView imgUpload, TextView txtTip, int width, int height) {
        // The overlay is sized to cover the picture exactly; the cast requires that the overlay's
        // parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearUpload.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        linearUpload.setLayoutParams(layoutParams);

        linearUpload.setVisibility(View.VISIBLE);
        imageUtils.setBackgroundResShape(imgUpload, R.drawable.chat_image_upload_failed);
        imgUpload.setVisibility(View.VISIBLE);
        txtTip.setVisibility(View.VISIBLE);
        txtTip.setTextColor(context.getResources().getColor(R.color.txt_progress_fail));
        txtTip.setText(R.string.chat_img_upload_failed);
    }

    private void showImageMsgSendingUI(LinearLayout linearUpload, ImageView imgUpload, TextView txtTip, DuduMessage data, int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearUpload.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        linearUpload.setLayoutParams(layoutParams);

        // A negative progress shows the failure state, 200 hides the overlay, and any other value
        // shows a percentage: for example, 37 shows "37%" with the upload icon for own messages
        // and the download icon otherwise.
        if(data.getProgress()<0){
            linearUpload.setVisibility(View.VISIBLE);
            imageUtils.setBackgroundResBitmap(imgUpload, R.drawable.chat_image_upload_failed);

            txtTip.setVisibility(View.VISIBLE);
            txtTip.setTextColor(context.getResources().getColor(R.color.txt_progress_fail));
            txtTip.setText(R.string.chat_img_upload_failed);
        }else if (data.getProgress() == 200) {
            //数据库进度=200时占位不显示进度ui，等数据库手动刷新重绘ui
            linearUpload.setVisibility(View.GONE);
        } else {
            boolean mine = data.getSender().equals(userInfoSp.uid().get());
            linearUpload.setVisibility(View.VISIBLE);
            imageUtils.setBackgroundResBitmap(imgUpload, mine ? R.drawable.chat_image_uploading : R.drawable.chat_image_downloading);
            txtTip.setTextColor(context.getResources().getColor(R.color.txt_progress_ing));
            txtTip.setText(data.getProgress() + "%");
        }
    }

    /**
     * Same sizing and icon choice as the sending state, but the tip text is cleared because no
     * percentage is shown for a thumbnail download.
     */
    private void showImageMsgDownloadingUI(LinearLayout linearUpload, ImageView imgUpload, TextView txtTip, DuduMessage data, int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearUpload.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        linearUpload.setLayoutParams(layoutParams);
        boolean mine = data.getSender().equals(userInfoSp.uid().get());
        linearUpload.setVisibility(View.VISIBLE);
        imageUtils.setBackgroundResBitmap(imgUpload, mine ? R.drawable.chat_image_uploading : R.drawable.chat_image_downloading);
        txtTip.setText("");
    }

    /**
     * 点击图片重新下载
     */
    private void clickImageToReDownload(View v,final DuduMessage data) {
        // The listener goes on the container passed in, not on imgPicture; a tap runs showMsgImage
        // again for the same message.
        v.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                showMsgImage(data);
            }
        });
    }

    @Override
    public void onFailure() {
        //缩略图加载失败
        if(isNetworkUrl){
            // Only the in-memory message is marked with status 4, and the redraw reuses the stored
            // size and isMine.
            duduMessage.setMsgStatus(4);
            changeImageUI(relativeImage, linearUpload,imgUpload,txtTip,0, isMine,duduMessage, imgWidth, imgHeight);
        }
    }

    @Override
    public void onSuccess(int width, int height,int newWidth, int newHeight) {
        // The first pair of reported dimensions becomes the stored size and the overlay's layout
        // size.
        imgWidth=width;
        imgHeight=height;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearUpload.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height=imgHeight;

        // The layout params were changed in place; a layout pass is requested only while the
        // overlay is visible.
        if(linearUpload.getVisibility()==View.VISIBLE){
            linearUpload.requestLayout();
        }

        //缩略图加载成功
        if(isNetworkUrl){
            // Status 1 makes changeImageUI hide the overlay.
            duduMessage.setMsgStatus(1);
            changeImageUI(relativeImage,linearUpload, imgUpload, txtTip,0, isMine,duduMessage, imgWidth, imgHeight);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onProgress(int rate) {
    }
}
