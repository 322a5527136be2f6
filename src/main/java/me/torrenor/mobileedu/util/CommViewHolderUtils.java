/*
 * Connects chat message views to their behaviour. It renders message text with face images and
 * clickable links, shows or hides the time line and the send-status icons, and attaches click and
 * long-click handlers. Each long-click opens a list dialog, and the chosen position is sent on to
 * copy, forward, delete, resend or share. Resending marks the message as sending, saves it to the
 * database and broadcasts it before handing it to the message sender or the file send queue. Video
 * sharing first stores a thumbnail path in a field, and getVideoShareUrlResp later reads that
 * field when it shows the share dialog on the UI thread.
 */
package me.torrenor.mobileedu.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import java.util.regex.Pattern;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.FileSendManager;
import me.torrenor.mobileedu.actions.MessageSendActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IFileSendManager;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.activity.SelectContactsActivity_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.Constant;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.DuduMessageExtra;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.richedit.RichEditTag;
import me.torrenor.mobileedu.richedit.TagAt;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;
import me.torrenor.mobileedu.views.LongClickLinkMovementMethod;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations bean: every annotated field below is injected by the generated subclass, and
 * context is the component the bean was created for.
 */
@EBean
public class CommViewHolderUtils {

    @Pref
    SessionSP_ sessionSp;

    @Pref
    UserInfoSP_ userInfoSp;

    // libs
    @App
    MainApp app;

    @RootContext
    Context context;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(MessageSendActions.class)
    IMessageSendActions messageSendActions;

    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageActions;

    @Bean(FileSendManager.class)
    IFileSendManager fileSendManager;

    @Bean(EventSender.class)
    IEventSender eventSender;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(FileUtils.class)
    IFile fileUtils;

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;

    @Bean(NetworkUtils.class)
    INetwork network;

    @Bean(TimeUtils.class)
    ITimeUtils timeUtils;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    @SystemService
    ClipboardManager cmanager;

    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;

    static final Pattern WEB_URL_PREFIFX = Pattern.compile("(http|https|Http|Https|rtsp|Rtsp):\\/\\/.*");
    static final Pattern WEB_URL_TORRENOR = Pattern.compile("((http|https|Http|Https|rtsp|Rtsp):\\/\\/)?([\\w-]+\\.)*(host-a\\.example|host-b\\.example|host-c\\.example|host-d\\.example){1}\\/.*");

    // ===========================================================
    // handle text view.
    // ===========================================================

    public void setTextViewText(TextView txt, String name, boolean faceUseViewTextSize) {
        // Turns face codes into image spans; the result must be a Spannable so that the Linkify
        // calls below can add link spans to it.
        Spannable face = faceUtils.getFaceTextImage(name, txt, faceUseViewTextSize);
        // Web URLs are left out here and linked by the custom pattern below, whose transform
        // filter can rewrite each href.
        Linkify.addLinks(face, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);


        // links to the app's own hosts carry the session id
        Linkify.addLinks(face, Constant.PATTERN_WEB_URLS, "",
                null, (match, url) -> {
                    // Builds the href for one matched URL; the text shown in the view stays
                    // unchanged.
                    StringBuilder builder = new StringBuilder();
                    if (!WEB_URL_PREFIFX.matcher(url).matches()) {
                        builder.append("http://");
                    }
                    builder.append(url);
                    if (isTorrenor(url)) {
                        if (url.indexOf('?') > 0) {
                            builder.append("&");
                        } else {
                            builder.append("?");
                        }
                        builder.append("id=");
                        builder.append(sessionSp.session().get());
                    }
                    return builder.toString();
                });
        txt.setText(face);
        // Without a movement method set on the TextView, the link spans do not react to touches.
        txt.setMovementMethod(LongClickLinkMovementMethod.getInstance());
    }

    private boolean isTorrenor(String url) {
        return WEB_URL_TORRENOR.matcher(url).matches();
    }

    /**
     * GONE rather than INVISIBLE, so a hidden time takes no space; the text is only refreshed when
     * it is shown.
     */
    public void setTimeText(TextView txt, DuduMessage msg) {
        txt.setVisibility(msg.isShowTime() ? View.VISIBLE : View.GONE);
        if (msg.isShowTime()) {
            txt.setText(timeUtils.getTimeDescription(msg.getSendTime()));
        }
    }

    /**
     * Dispatch goes by position, not label, so both string arrays must order their items as copy,
     * forward, delete, resend; an array with fewer items simply never reaches the higher cases.
     */
    public void txtLongClick(final View view, final String text, final DuduMessage data, final String title) {
        if (view == null)
            return;
        // Only status 4, the status for which changeTxtMsgUI shows the failure icon, selects the
        // second array.
        boolean isSucc = data.getMsgStatus() != 4;
        final String[] arrays = context.getResources().getStringArray(isSucc ? R.array.txt_long_click : R.array.txt_long_click2);
        view.setOnLongClickListener(v -> {
            dialogHandle.showListDialog(context, title, arrays, which -> {
                // The text is resolved at click time: from a TextView it is the rendered text,
                // otherwise the passed text with at-tags swapped for their display form when
                // extraType is 1 or the message is at myself.
                String newtext = text;
                if (view instanceof TextView) {
                    newtext = ((TextView) view).getText().toString();
                } else {
                    if (data.getExtraType() == 1 || data.isAtMyself()) {
                        newtext = getAtText(newtext);
                    }
                }
                switch (which) {
                    case 0:// copy
                        cmanager.setPrimaryClip(ClipData.newPlainText("copy", newtext));
                        app.toast(R.string.tips_txt_copy_succ);
                        break;
                    case 1:// to forward
                        forwardOneData(data);
                        break;
                    case 2:// to delete
                        sendBroadcastToDelete(data.getMsgUUID());
                        break;
                    case 3:// to re-send
                        reSendOneTalkData(data);
                        break;
                }

            });
            // Returning true consumes the long press, so no plain click fires after it.
            return true;
        });
    }

    /**
     * Replaces each TagAt's serialized form (its toString) with its display content and leaves
     * other tags as they are; when parseText returns null, the input comes back unchanged.
     */
    private String getAtText(String text) {

        RichEditTag[] tags = RichEditTag.parseText(text);

        if (tags != null) {
            for (RichEditTag tag : tags) {
                if (tag instanceof TagAt) {
                    String temp = tag.getDisplayContent();
                    text = text.replace(tag.toString(), temp);
                }
            }
        }

        return text;
    }

    /**
     * Resends only after the user confirms; cancelling does nothing.
     */
    public void clickToReSend(View v, final DuduMessage data) {
        v.setOnClickListener(view -> showReSendTipDialog(new DialogCallback() {
            @Override
            public void onOkClick() {
                reSendOneTalkData(data);
            }

            @Override
            public void onCancelClick() {
            }
        }));
    }

    /**
     * Positions map to forward, delete and resend; status 4 picks the second array. view must be
     * non-null here, since there is no early return as in txtLongClick.
     */
    public void mediaLongClick(final View view, final DuduMessage data, String title) {
        boolean isSucc = data.getMsgStatus() != 4;
        final String[] arrays = context.getResources().getStringArray(isSucc ? R.array.media_long_click : R.array.media_long_click2);
        view.setOnLongClickListener(v -> {
            dialogHandle.showListDialog(context, title, arrays, which -> {
                switch (which) {
                    case 0:
                        forwardOneData(data);
                        break;
                    case 1:
                        sendBroadcastToDelete(data.getMsgUUID());
                        break;
                    case 2:
                        reSendOneTalkData(data);
                        break;
                }
            });
            return true;
        });
    }

    /**
     * The menu depends on status: 1 or 3 gives share, forward, delete unless burned; 4 gives the
     * error array; -1 and any other status give the plain view menu. For status 4, position 0
     * deletes, 1 resends and 2 deletes.
     */
    public void audioVideoLongClick(final View view, View viewSnap, final DuduMessage data, String title, boolean isBurned, boolean isInteractive) {
        if (view == null) {
            return;
        }
        String[] arrays;
        // status and arrays are captured when the listener is installed, so a later status change
        // on data shows only once this method runs again.
        int status = data.getMsgStatus();
        Resources res = context.getResources();
        switch (status) {
            case -1:
                arrays = res.getStringArray(R.array.view_long_click);
                break;
            case 1:
            case 3:
                arrays = res.getStringArray(isBurned ? R.array.view_long_click : R.array.av_long_click);
                break;
            case 4:
                arrays = res.getStringArray(R.array.av_long_click_error);
                break;
            default:
                arrays = res.getStringArray(R.array.view_long_click);
        }
        view.setOnLongClickListener(v -> {
            dialogHandle.showListDialog(context, title, arrays, which -> {
                switch (which) {
                    case 0:
                        if (status == 3 || status == 1) {
                            if (!isBurned) {
                                shareOneVideoMessage(data, viewSnap, isInteractive);

                                // Counted only on the share branch, after the share has been
                                // started.
                                analyticsUtils.addSingleEvent("share_video_by_long_click");
                            } else {
                                sendBroadcastToDelete(data.getMsgUUID());
                            }
                        } else {
                            sendBroadcastToDelete(data.getMsgUUID());
                        }
                        break;
                    case 1:
                        if (status == 3 || status == 1) {
                            forwardOneData(data);
                        } else {
                            reSendOneTalkData(data);
                        }
                        break;
                    case 2: // to delete
                        sendBroadcastToDelete(data.getMsgUUID());
                        break;
                }
            });
            return true;
        });

    }

    /**
     * The thumbnail is captured first, so shortVideoThumb is set before getVideoShareUrlResp reads
     * it; the progress dialog is shown only on the fetch path, and getVideoShareUrlResp closes it.
     */
    public void shareOneVideoMessage(DuduMessage data, View viewSnap, boolean isInteractive) {
        VideoMessageData videoData = JsonProxy.fromJson(data.getMsgRaw(), VideoMessageData.class);
        getShorVideoThumb(data, viewSnap);
        if (videoData != null && videoData.getExtra() != null && Utils.isNotNull(videoData.getExtra().getShareUrl())) {
            getVideoShareUrlResp(videoData.getExtra().getShareUrl(), data, isInteractive);
        } else {
            dialogHandle.showProgressDialog(context, R.string.tip_dialog_loading);
            duduMessageActions.getVideoShareUrl(data, isInteractive);
        }
    }

    /**
     * One value per bean instance, written by getShorVideoThumb and read by getVideoShareUrlResp,
     * so two overlapping shares would overwrite each other's thumbnail.
     */
    private String shortVideoThumb;

    private void getShorVideoThumb(DuduMessage data, View view) {
        // Reset so a failed capture cannot reuse the previous message's thumbnail.
        shortVideoThumb = null;
        VideoMessageData videoData = JsonProxy.fromJson(data.getMsgRaw(), VideoMessageData.class);
        if (videoData != null) {
            String coverUrl = videoData.getSnapUrl();
            String videoUrl = videoData.getVideoUrl();
            // The cache key joins the cover and video URLs, so the same pair always maps to the
            // same local file and is captured only once.
            String str = coverUrl + videoUrl;
            String path = fileHandler.getLocalImageFilePath(str);
            if (fileUtils.isFileExists(path)) {
                shortVideoThumb = path;
            } else {
                // The drawing cache is switched on only long enough to take a snapshot of the view
                // and is switched off again after saving.
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = view.getDrawingCache();
                // getDrawingCache can return null, for example for a view with zero size; the
                // thumbnail then stays null.
                if (bitmap != null) {
                    bitmap = imageUtils.getSquareBitmap(bitmap);
                    // The bitmap from getSquareBitmap is saved as JPEG at quality 60 to the cache
                    // path.
                    fileUtils.saveBitmap(path, bitmap, 60, Bitmap.CompressFormat.JPEG);
                    shortVideoThumb = path;
                }
                view.setDrawingCacheEnabled(false);
            }
        }
    }

    @UiThread
    @ViewInterfaceMethod
    void getVideoShareUrlResp(String shareUrl, DuduMessage message, boolean isInteractive) {
        // The progress dialog is closed on every call, even when no share dialog follows.
        dialogHandle.closeProgressDialog();
        // Sharing is skipped when the URL is empty or null, or when an incoming call is in
        // progress.
        if (!Utils.isNull(shareUrl) && CallState.getInstance().getStatus() != CallState.Status.Incoming) {
            String title = context.getString(R.string.share_video_title);
            String desc = context.getString(isInteractive ? R.string.share_video_desc_interactive : R.string.share_video_desc);
            ShareMoreData data = new ShareMoreData(-1, title, desc, shareUrl, shortVideoThumb, message, isInteractive);
            dialogHandle.showShareToOtherAppsDialog(context, data);
        }
    }

    /**
     * The only option is delete; callback runs after the delete event has been sent.
     */
    public void viewLongClick(View view, final DuduMessage data, final NormalCallback callback, String title) {
        view.setOnLongClickListener(v -> {
            dialogHandle.showListDialog(context, title, context.getResources().getStringArray(R.array.view_long_click), which -> {
                switch (which) {
                    case 0:// to delete
                        sendBroadcastToDelete(data.getMsgUUID());
                        if (callback != null) {
                            callback.onCallback();
                        }
                        break;
                }
            });
            return true;
        });
    }

    public void viewLongClick(View view, final DuduMessage data, String title) {
        viewLongClick(view, data, null, title);
    }

    private void showReSendTipDialog(DialogCallback callback) {
        dialogHandle.showNormalDialog(context, R.string.tip_dialog_title_normal, R.string.tip_dialog_content_resend,
                R.string.app_yes, R.string.app_cancel, true, callback);
    }

    private void sendBroadcastToDelete(String uuid) {
        eventSender.sendMsgDeleteEvent(uuid);
    }

    /**
     * context must be an Activity or the cast fails; when clone returns null, nothing starts.
     */
    private void forwardOneData(DuduMessage message) {
        if (message != null) {
            DuduMessage forwardMsg = (DuduMessage) message.clone();
            if (forwardMsg != null) {
                DuduMessageExtra extra = forwardMsg.getExtra();
                if (extra != null) {
                    // The copy that is forwarded has its animation set to 0.
                    extra.setAnimation(0);
                }
                Intent intent = new Intent(context, SelectContactsActivity_.class);
                intent.putExtra("message", forwardMsg);
                ((Activity) context).startActivityForResult(intent, 512);
            }
        }
    }

    /**
     * Runs on a background thread. When no network is available, it returns without touching the
     * status.
     */
    @Background
    public void reSendOneTalkData(DuduMessage data) {
        if (network.isNetworkAvailable()) {
            setSendingStatus(data);
            // msgType must be non-null for these equals calls; a type that matches none of them is
            // still marked as sending but is not sent.
            if (data.getMsgType().equals("text")) {
                messageSendActions.sendMessage(data);
            } else if (data.getMsgType().equals("picurl") ||
                    data.getMsgType().equals("audio_sm")) {
                // For picurl and audio_sm, a msgRaw starting with "http" goes to sendMessage and
                // anything else goes to the file send queue; video_sm always goes to the queue.
                if (data.getMsgRaw().startsWith("http")) {
                    messageSendActions.sendMessage(data);
                } else {
                    fileSendManager.addMessage(data);
                }
            } else if (data.getMsgType().equals("video_sm")) {
                fileSendManager.addMessage(data);
            }
        }
    }

    /**
     * Status -1 is saved before the broadcast, so receivers that reload the message see the
     * sending state.
     */
    private void setSendingStatus(DuduMessage data) {
        data.setMsgStatus(-1);
        dbHandler.updateDuduMessage(data);
        sendBroadcastToUpdate(data);
    }

    /**
     * Status -1 shows the spinning loading icon, 4 shows the failure icon and 1 hides both; any
     * other status, such as 3, leaves both icons as they were.
     */
    public void changeTxtMsgUI(ImageView img_fail, ImageView img_loading, int status) {
        switch (status) {
            case -1:
                displayImage(img_fail, false);
                displayImage(img_loading, true);
                showLoadingImage(img_loading);
                break;
            case 4:
                displayImage(img_fail, true);
                displayImage(img_loading, false);
                break;
            case 1:
                displayImage(img_fail, false);
                displayImage(img_loading, false);
                break;
        }
    }

    private void showLoadingImage(ImageView img) {
        if (img != null) {
            img.setVisibility(View.VISIBLE);
            // Clearing the background first makes setBackgroundResource load a fresh drawable; the
            // cast needs anim_load_circle to be an AnimationDrawable.
            img.setBackgroundDrawable(null);
            img.setBackgroundResource(R.drawable.anim_load_circle);
            AnimationDrawable animD = (AnimationDrawable) img.getBackground();
            animD.start();
        }
    }

    private void displayImage(ImageView img, boolean show) {
        if (img != null) {
            img.setVisibility(show ? View.VISIBLE : View.GONE);
            Drawable drawable = img.getBackground();
            // Hiding stops a running frame animation, which would otherwise keep running while
            // invisible.
            if (!show && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    public void sendBroadcastToUpdate(DuduMessage data) {
        // A local broadcast stays inside the app process; receivers must register this exact
        // action string.
        Intent intent = new Intent("me.torrenor.mobilecg_update_message_in_chat");
        intent.putExtra("message", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
