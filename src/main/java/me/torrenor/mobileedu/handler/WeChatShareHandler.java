/*
 * Shares a web page to WeChat using the title, description, URL and thumbnail supplied by the base
 * share handler. A bundle flag chooses between the timeline and a chat: the timeline gets the
 * description as its title and no description, a chat gets both. A thumbnail path, when given, is
 * decoded and turned into bytes by the image utilities.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WeChatShareHandler extends BaseShareHandler {

    @RootContext
    Context context;

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;

    @Override
    void shareImpl() {
        // Absent key reads as false, so sharing defaults to a chat.
        boolean isFriendCircle = bundle.getBoolean("is_friend_circle");
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        String title = getTitle();
        String desc = getDesc();
        String url = getUrl();
        String thumb = getThumb();

        WXWebpageObject webObej = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webObej);
        msg.title = isFriendCircle ? desc : title;
        if (!isFriendCircle) {
            msg.description = desc;
        }

        // The thumbnail is optional; without it the message carries no thumbData.
        if (Utils.isNotNull(thumb)) {
            Bitmap bmp = BitmapFactory.decodeFile(thumb);
            msg.thumbData = imageUtils.getBitmapData(bmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
            : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {

        // Makes a per-request id from the type and the current millisecond time, such as "webpage"
        // followed by the millis; a null type gives the millis alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
            : type + System.currentTimeMillis();
    }

}
