/*
 * Text chat row for one-to-one chats that also renders two kinds of system text carried in the raw
 * message body. bindSecPushMessage cuts the first angle-bracket tag out of the raw text, shows its
 * nickname as a tappable user span and stores its uid on that span. bindSecSettingMessage splits
 * the raw text at its first '{', reads action, content and extra from the JSON tail, and makes the
 * content tappable with a setting span. Both first run the parent bind and set the time text, and
 * both end by wiring the long-press menu titled with the name of the contact passed in.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.listener.SettingClickableSpan_;
import me.torrenor.mobileedu.listener.UserClickableSpan_;
import me.torrenor.mobileedu.views.LongClickLinkMovementMethod;

import org.androidannotations.annotations.EViewHolder;
import org.json.JSONObject;

@EViewHolder
public class SingleChatTextViewHolder extends TextViewHolder implements IContactSetter {

    private DuduContact contact;

    public SingleChatTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }


    /**
     * 二次推送显示
     *
     * @param data
     * @param position
     */
    @SuppressLint("RtlHardcoded")
    public void bindSecPushMessage(DuduMessage data, int position, DuduContact contactNow) {
        super.bind(data);

        chatListAdapterUtils.setTimeText(txtTime, data);

        String raw = data.getMsgRaw();
        raw = TextUtils.isEmpty(raw) ? "" : raw;
        // Example: raw "Hi <uid=42,name=Ann> joined" gives startIndex 3 and endIndex 19, so start
        // is "Hi ", middle is "<uid=42,name=Ann>" and end is " joined".
        int startIndex = raw.indexOf('<');
        int endIndex = raw.indexOf('>');
        String start = raw.substring(0, startIndex);
        String middle = raw.substring(startIndex, endIndex + 1);
        String end = raw.substring(endIndex + 1);

        // In the example middle, the first ',' is at 7 and the first '=' is at 4, so uid is the
        // text between them, "42"; key names are never checked.
        int dotIndex = middle.indexOf(',');
        int equalIndex = middle.indexOf('=');
        String uid = middle.substring(equalIndex + 1, dotIndex);

        // The '=' is searched again in the text from the comma on (",name=Ann>", '=' at 5), and
        // the nickname runs from just after it up to, but not including, the closing '>', giving
        // "Ann".
        int anotherEqualIndex = middle.substring(dotIndex).indexOf('=');
        String nickName = middle.substring(dotIndex).substring(anotherEqualIndex + 1, middle.substring(dotIndex).length() - 1);

        String text = start + nickName + end;
        SpannableString styleText = new SpannableString(text);
        UserClickableSpan_ userSpan = UserClickableSpan_.getInstance_(context);
        userSpan.setUid(uid);
        // The span covers only the nickname: from start.length() to start.length() plus the
        // nickname length, which is 3 to 6 in "Hi Ann joined".
        styleText.setSpan(userSpan, start.length(), start.length() + nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtContent.setText(styleText);
        txtContent.setMovementMethod(LongClickLinkMovementMethod.getInstance());

        // Centring is judged on the raw length including the tag, not on the shown text; only a
        // body of 3 characters or fewer is centred.
        if (raw.length() <= 3) {
            txtContent.setGravity(Gravity.CENTER);
        } else {
            txtContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // 长按
        chatListAdapterUtils.viewLongClick(
                txtContent, data, contactNow == null ? null : contactNow.getShowName());
    }

    /**
     * 二次推送设置
     *
     * @param data
     * @param position
     */
    public void bindSecSettingMessage(DuduMessage data, int position, DuduContact contactNow) {
        super.bind(data);

        chatListAdapterUtils.setTimeText(txtTime, data);
        String rawData = data.getMsgRaw();
        // Everything from the first '{' is treated as JSON, and removing it leaves the prefix;
        // e.g. "Tap here: {\"action\":\"a\",\"content\":\"Settings\",\"extra\":\"x\"}" gives start
        // "Tap here: ".
        String jsonString = rawData.substring(rawData.indexOf("{"));
        String start = rawData.replace(jsonString, "");
        String action = null;
        String content = null;
        String extra = null;

        // getString throws on a missing key, so every field after it stays null. A failed parse
        // leaves content null, and the raw text is then shown without a span.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            action = jsonObject.getString("action");
            content = jsonObject.getString("content");
            extra = jsonObject.getString("extra");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content == null) {
            txtContent.setText(rawData);
            txtContent.setGravity(rawData.length() <= 3 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
            chatListAdapterUtils.viewLongClick(txtContent, data, contactNow == null ? null : contactNow.getShowName());
            return;
        }

        String text = start + content;
        SpannableString styleText = new SpannableString(text);
        SettingClickableSpan_ userSpan = SettingClickableSpan_.getInstance_(context);
        userSpan.setActionType(action);
        userSpan.setExtra(extra);
        // Unlike the push case, the span runs from the end of the prefix to the end of the text,
        // so all of the content is tappable: characters 10 to 18 of "Tap here: Settings" in the
        // example.
        styleText.setSpan(userSpan, start.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtContent.setText(styleText);
        txtContent.setMovementMethod(LongClickLinkMovementMethod.getInstance());

        if (rawData.length() <= 3) {
            txtContent.setGravity(Gravity.CENTER);
        } else {
            txtContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // 长按
        chatListAdapterUtils.viewLongClick(txtContent, data, contactNow == null ? null : contactNow.getShowName());
    }

    @Override
    protected String getPopMenuTitle(DuduMessage message) {
        // Uses the contact stored by setContact, not the contact passed to the bind methods.
        return contact == null ? null : contact.getShowName();
    }
}
