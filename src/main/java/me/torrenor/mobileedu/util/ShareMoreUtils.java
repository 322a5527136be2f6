/*
 * Turns one ShareMoreData into an outgoing share. share switches on the data's type: WeChat,
 * Weibo, Twitter and WhatsApp get a Bundle from bundle() and go to their injected handlers, while
 * QQ, Qzone, Facebook, Messenger, SMS and the chooser build a text intent from text() and
 * sendIntent(). Each activity started directly here passes through start(), which adds
 * FLAG_ACTIVITY_NEW_TASK, and a missing target app surfaces as ActivityNotFoundException, which
 * share catches and logs.
 */
package me.torrenor.mobileedu.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ShareMoreType;
import me.torrenor.mobileedu.constant.ThirdPartyConstants;
import me.torrenor.mobileedu.handler.BaseShareHandler;
import me.torrenor.mobileedu.handler.TwitterShareHandler;
import me.torrenor.mobileedu.handler.WeChatShareHandler;
import me.torrenor.mobileedu.handler.WeiboShareHandler;
import me.torrenor.mobileedu.handler.WhatsAppShareHandler;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.util.interfaces.IShareMoreUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shares a link (a shared video's page) to the app the share panel's item names (ShareMoreType):
 * WeChat, Weibo, Twitter and WhatsApp through their share handlers, QQ, Qzone and Facebook by
 * handing the text to the app, SMS through the SMS app, "more" through the system's chooser, and
 * "copy" to the clipboard.
 */
@EBean
public class ShareMoreUtils implements IShareMoreUtils {

    @RootContext
    Context context;

    @Bean
    WeChatShareHandler weChatShareHandler;
    @Bean
    WeiboShareHandler weiboShareHandler;
    @Bean
    TwitterShareHandler twitterShareHandler;
    @Bean
    WhatsAppShareHandler whatsAppShareHandler;

    @Override
    public void share(ShareMoreData data) {
        // Null data does nothing, not even a log line.
        if (data == null) {
            return;
        }
        Utils.debugFormat("ShareMore: share type %d url %s", data.getType(), data.getUrl());
        try {
            switch (data.getType()) {
                case ShareMoreType.WECHAT:
                case ShareMoreType.WECHAT_SQUARE:
                    // Only WeChat is checked for installation up front; without it the user gets a
                    // toast and nothing is sent.
                    if (!Utils.isPackageExisted(context, ThirdPartyConstants.PKG_WECHAT)) {
                        Toast.makeText(context, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bundle wechat = bundle(data);
                    // Both WeChat types use one handler and the flag picks the target:
                    // WECHAT_SQUARE sets is_friend_circle to true, WECHAT to false.
                    wechat.putBoolean("is_friend_circle", data.getType() == ShareMoreType.WECHAT_SQUARE);
                    weChatShareHandler.share(wechat);
                    break;
                case ShareMoreType.SINA_WEIBO:
                    weiboShareHandler.share(bundle(data));
                    break;
                case ShareMoreType.TWITTER:
                case ShareMoreType.TWITTER_MESSAGE:
                    Bundle twitter = bundle(data);
                    // TWITTER posts a tweet with is_tweet true; TWITTER_MESSAGE sends the same
                    // bundle with is_tweet false.
                    twitter.putBoolean("is_tweet", data.getType() == ShareMoreType.TWITTER);
                    twitterShareHandler.share(twitter);
                    break;
                case ShareMoreType.WHATSAPP:
                    whatsAppShareHandler.share(bundle(data));
                    break;
                // The package-bound intents are sent without an install check; when the app is
                // absent startActivity throws ActivityNotFoundException, which is caught below.
                case ShareMoreType.QQ:
                    sendTo(ThirdPartyConstants.PKG_QQ, data);
                    break;
                case ShareMoreType.QZONE:
                    sendTo(ThirdPartyConstants.PKG_QZONE, data);
                    break;
                case ShareMoreType.FACEBOOK:
                    sendTo(ThirdPartyConstants.PKG_FACEBOOK, data);
                    break;
                case ShareMoreType.FACEBOOK_MESSENGER:
                    sendTo(ThirdPartyConstants.PKG_FACEBOOK_MESSENGER, data);
                    break;
                case ShareMoreType.SMS:
                    // The smsto: URI carries no number, so the SMS app opens with only the body
                    // filled in.
                    Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    sms.putExtra("sms_body", text(data));
                    start(sms);
                    break;
                case ShareMoreType.MORE:
                    // The chooser wraps the plain-text send intent so the user picks any app that
                    // accepts it.
                    start(Intent.createChooser(sendIntent(data), context.getString(R.string.share_more)));
                    break;
                case ShareMoreType.COPY:
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the url is copied, under the label "link"; title and description are
                    // left out.
                    clipboard.setPrimaryClip(ClipData.newPlainText("link", data.getUrl()));
                    Toast.makeText(context, R.string.tips_copylinks_success, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException e) {
            Utils.debug("ShareMore: no app for type " + data.getType());
        }
    }

    private Bundle bundle(ShareMoreData data) {
        Bundle bundle = new Bundle();
        // The keys come from BaseShareHandler, so each handler reads the same four values; a null
        // field is stored as a null value.
        bundle.putString(BaseShareHandler.KEY_TITLE, data.getTitle());
        bundle.putString(BaseShareHandler.KEY_DESC, data.getDesc());
        bundle.putString(BaseShareHandler.KEY_URL, data.getUrl());
        bundle.putString(BaseShareHandler.KEY_THUMB, data.getThumbPath());
        return bundle;
    }

    /**
     * The description and the link, on two lines.
     */
    private String text(ShareMoreData data) {
        String desc = data.getDesc() == null ? "" : data.getDesc();
        String url = data.getUrl() == null ? "" : data.getUrl();
        // For desc "Watch" and url "u" the result is "Watch\nu"; a null or empty desc leaves just
        // "u", and with both null the result is empty.
        return desc.length() == 0 ? url : desc + "\n" + url;
    }

    private Intent sendIntent(ShareMoreData data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text(data));
        return intent;
    }

    private void sendTo(String packageName, ShareMoreData data) {
        Intent intent = sendIntent(data);
        // Limits the intent to that one package, so no chooser is shown.
        intent.setPackage(packageName);
        start(intent);
    }

    private void start(Intent intent) {
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
