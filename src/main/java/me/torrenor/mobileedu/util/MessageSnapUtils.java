/*
 * Builds the one-line previews shown in the conversation list. getSnapDescription picks a label by
 * message type, using the injected Context for localized strings and comparing the sender to the
 * uid stored in the injected preferences. Picture messages go through isSingleDynamicImage, and
 * call messages go through isMissedCall. Both fields are filled by the
 * AndroidAnnotations-generated subclass, so an instance made with a plain constructor would have
 * them null.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import com.palmwin.proxy.JsonProxy;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.MessageType;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.model.PraiseVideoExtra;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.interfaces.IMessageSnapUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The one-line preview of a message shown in the conversation list.
 */
@EBean
public class MessageSnapUtils implements IMessageSnapUtils {

    @RootContext
    Context context;

    @Pref
    UserInfoSP_ userInfoSp;

    /**
     * Text as it is; pictures, stickers, voice and video messages and calls by a label; a praise
     * by its text. A missed call (its "missed" flag) is named as such.
     */
    @Override
    public String getSnapDescription(DuduMessage duduMessage) {
        String type = duduMessage.getMsgType();
        // A null raw becomes empty so that the later checks and parsing never meet null; an
        // untyped message then previews as its raw text, which may be empty.
        String raw = duduMessage.getMsgRaw() == null ? "" : duduMessage.getMsgRaw();
        if (type == null) {
            return raw;
        }
        if (MessageType.PIC_URL.equals(type)) {
            if (isSingleDynamicImage(raw)) {
                return context.getString(R.string.conv_expression_single);
            }
            // For pictures, raw holds the image path or url; an empty raw or a null sender counts
            // as received.
            boolean mine = raw.length() > 0 && duduMessage.getSender() != null
                    && duduMessage.getSender().equals(userInfoSp.uid().get());
            return context.getString(mine ? R.string.conv_image_send_succ : R.string.conv_image_receive_succ);
        }
        if (MessageType.AUDIO_SM.equals(type) || MessageType.VOICE_TYPE.equals(type)) {
            return context.getString(R.string.conv_audio_message);
        }
        if (MessageType.VIDEO_SM.equals(type) || MessageType.VIDEO_TYPE.equals(type)) {
            return context.getString(R.string.video_record_message);
        }
        if (MessageType.VIDEO_CALL.equals(type) || MessageType.VIDEO_CALL_OUT.equals(type)
                || MessageType.GAME_VIDEO_CALL.equals(type)) {
            // Video and audio calls share the missed-call label; only the label for a completed
            // call differs.
            return context.getString(isMissedCall(raw) ? R.string.conv_missed_call : R.string.conv_video_call);
        }
        if (MessageType.AUDIO_CALL.equals(type) || MessageType.AUDIO_CALL_OUT.equals(type)
                || MessageType.GAME_AUDIO_CALL.equals(type)) {
            return context.getString(isMissedCall(raw) ? R.string.conv_missed_call : R.string.conv_voice_call);
        }
        if (MessageType.GROUP_VIDEO_PRAISE.equals(type)) {
            // If parsing gives null or the content is null, control falls through and the raw JSON
            // itself is shown.
            PraiseVideoExtra praise = JsonProxy.fromJson(raw, PraiseVideoExtra.class);
            if (praise != null && praise.getContent() != null) {
                return praise.getContent();
            }
        }
        // Plain text and any type not matched above show raw unchanged.
        return raw;
    }

    private boolean isMissedCall(String raw) {
        try {
            // For example, {"missed":1} gives true, while {"missed":0}, a missing key (optInt
            // yields 0) or text that is not JSON gives false.
            return new JSONObject(raw).optInt("missed") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for a GIF: a file starting with "GIF8", or, when the file is not here (a url), a name
     * ending in ".gif".
     */
    @Override
    public boolean isSingleDynamicImage(String filePath) {
        if (Utils.isNull(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            String path = filePath;
            // The query is cut off so that "a.gif?x=1" still matches the extension test.
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            // Locale.US keeps ".GIF" lowering to ".gif" even under a locale such as Turkish, where
            // "I" lowers to a dotless letter.
            return path.toLowerCase(Locale.US).endsWith(".gif");
        }
        byte[] head = new byte[4];
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // A file shorter than four bytes, or a read that returns fewer bytes, counts as not a
            // GIF.
            return is.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed here on both the success path and the IOException path.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
