/*
 * Shares a web page to Weibo. It takes the title, description, link and optional thumbnail path
 * from the base class getters and packs them into a WebpageObject inside a WeiboMessage. It then
 * sends that message as a request through the Weibo SDK, from the hosting activity.
 */
package me.torrenor.mobileedu.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import me.torrenor.mobileedu.activity.MainActivity;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WeiboShareHandler extends BaseShareHandler {

	@RootContext
	Context context;

	@Bean(ImageUtils.class)
	IImageUtils imageUtils;

	@Override
	void shareImpl() {
		// Returns silently unless the root context is a MainActivity, because the request below is
		// sent with that context cast to Activity.
		if (context == null || !(context instanceof MainActivity)) {
			return;
		}

		String title = getTitle();
		String desc = getDesc();
		String url = getUrl();
		String thumb = getThumb();
		
		IWeiboShareAPI weibo = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		weibo.registerApp();
		WeiboMessage msg = new WeiboMessage();
		
		WebpageObject webpage = new WebpageObject();
		webpage.title = title;
		webpage.description = desc;
		// A new GUID on each share gives every web page object its own id.
		webpage.identify = Utility.generateGUID();
		webpage.actionUrl = url;
		if (Utils.isNotNull(thumb)) {
			// BitmapFactory.decodeFile gives null when the file at this path cannot be decoded;
			// imageUtils turns the result into the thumbData bytes.
			Bitmap bmp = BitmapFactory.decodeFile(thumb);
			webpage.thumbData = imageUtils.getBitmapData(bmp);
		}
		msg.mediaObject = webpage;
		
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The current time in milliseconds, as a decimal string, tags this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = msg;
		weibo.sendRequest((Activity)context, request);

	}

}
