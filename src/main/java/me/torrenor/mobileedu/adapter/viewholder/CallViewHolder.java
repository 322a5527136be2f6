/*
 * Renders a call-record message in the chat list. It reuses the avatar binding, sets the
 * timestamp, then parses the message's raw JSON for talk time, traffic, tips and a missed flag,
 * and shows either a duration or a not-ok or missed label. Video call types also get colours
 * chosen by whether the call connected. A tap on the call area sends a call click event plus an
 * analytics event. Long press goes to CommViewHolderUtils with a title from getPopMenuTitle.
 * CallViewHolder_ fills the fields.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.StringHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IStringHandler;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.CallUtils;
import me.torrenor.mobileedu.util.CommViewHolderUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.ICallUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EViewHolder
public class CallViewHolder extends AvatarViewHolder {

    @ViewById(R.id.txt_bubble)
    TextView txt_bubble;
    @ViewById
    public TextView txt_call_tips_flow;
    @ViewById
    ImageView iv_bubble;
    @ViewById
    TextView txt_call;
    @ViewById(R.id.img_txt_call)
    TextView imgTxtCall;
    @ViewById
    LinearLayout linear_bubble_tips;
    @ViewById
    LinearLayout linear_call;
    @ViewById
    TextView txt_time;
    @ViewById
    public TextView txt_call_tips_msg;

    @Bean(TimeUtils.class)
    ITimeUtils timeUtils;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean
    CommViewHolderUtils chatListAdapterUtils;
    /**
     * Kept apart from the inherited userInfoSP; this class reads this one, and the base avatar
     * code reads the other.
     */
    @Pref
    UserInfoSP_ userInfoSp;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(JsonUtils.class)
    IJsonUtils jsonUtils;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    @ContextEvent
    IChatEvent chatEvent;
    @Bean(StringHandler.class)
    IStringHandler stringHandler;
    @App
    MainApp app;
    @Bean(CallUtils.class)
    ICallUtils callUtils;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @RootContext
    Context context;

    public CallViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The sender and message type must be non-null, because equals is called on both.
     */
    public void bind(DuduMessage data, int position, ChatListEventListener listener) {

        super.bind(data);
        chatListAdapterUtils.setTimeText(txt_time, data);

        String type = data.getMsgType();
        String callStr = data.getMsgRaw();
        boolean isMine = data.getSender().equals(userInfoSp.uid().get());
        // True means the talk time was zero, so the colour choice below treats the call as not
        // connected.
        boolean isCallNo = setCallText(this, callStr, isMine);

        // Only video types recolour the texts; for example, with zero talk time both txt_call and
        // imgTxtCall get txt_chat_call_no, and otherwise they get txt_chat_call_yes and
        // txt_title_blue.
        if (type.equals("video_call") || type.equals("video_call_out")) {
            int color = context.getResources().getColor(isCallNo ?
                    R.color.txt_chat_call_no : R.color.txt_chat_call_yes);
            txt_call.setTextColor(color);

            color = context.getResources().getColor(isCallNo ?
                    R.color.txt_chat_call_no : R.color.txt_title_blue);
            imgTxtCall.setTextColor(color);
        } else if (type.equals("audio_call") || type.equals("audio_call_out")) {

        }

        // The listener is replaced on every bind, so a recycled row never fires for an earlier
        // message.
        linear_call.setOnClickListener(view -> {
            eventSender.sendCallClickEvent();
            analyticsUtils.addSingleEvent("video_call_chat_record");
        });

        processLongClick(linear_call, data);
    }

    /**
     * Subclasses change the menu title by overriding getPopMenuTitle; the long-click wiring itself
     * lives in CommViewHolderUtils.
     */
    protected void processLongClick(View view, DuduMessage data) {
        String title = getPopMenuTitle(data);
        chatListAdapterUtils.viewLongClick(view, data, title);
    }

    /**
     * The default gives no title; subclasses override this to supply one.
     */
    protected String getPopMenuTitle(DuduMessage message) {
        return null;
    }

    private boolean setCallText(CallViewHolder viewHolder, String callStr, boolean isMine) {
        long callSec = 0;
        String traffic = null;
        String tips = null;
        boolean isMissed = false;
        // If the JSONObject constructor throws, all four values keep their defaults (0, null,
        // null, false), so the row shows the not-ok label.
        try {
            JSONObject callObj = new JSONObject(callStr);
            callSec = jsonUtils.getLong(callObj, "talkTime");
            traffic = jsonUtils.getString(callObj, "trafficData");
            tips = jsonUtils.getString(callObj, "tips");
            int state = jsonUtils.getInt(callObj, "missed");
            isMissed = (state == 1) ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every optional line is hidden first because the holder is recycled; only the traffic and
        // tips lines can be shown again below.
        txt_call_tips_flow.setVisibility(View.GONE);
        txt_call_tips_msg.setVisibility(View.GONE);
        txt_bubble.setVisibility(View.GONE);
        iv_bubble.setVisibility(View.GONE);
        linear_bubble_tips.setVisibility(View.GONE);

        // Zero seconds of talk time is the only test for a call that did not connect.
        boolean isNotOk = callSec == 0;

        // The traffic line needs both a connection and traffic text; for example, talkTime 65 with
        // trafficData set shows it through the call_traffic_head format.
        if (!isNotOk && !Utils.isNull(traffic)) {
            txt_call_tips_flow.setVisibility(View.VISIBLE);
            txt_call_tips_flow.setText(
                    String.format(context.getString(R.string.call_traffic_head), traffic));
        }
        // Tips are shown whether or not the call connected, with face codes turned into images
        // sized for this TextView.
        if (!Utils.isNull(tips)) {
            txt_call_tips_msg.setVisibility(View.VISIBLE);
            txt_call_tips_msg.setText(
                    faceUtils.getFaceTextImage(tips, txt_call_tips_msg));
        }

        // A connected call shows getCallingTime(callSec, false); otherwise missed == 1 picks
        // conv_missed_call and any other value picks default_call_not_ok.
        viewHolder.txt_call.setText(isNotOk ?
                (isMissed ? context.getString(R.string.conv_missed_call) :
                        context.getString(R.string.default_call_not_ok))
                : timeUtils.getCallingTime(callSec, false));
        return isNotOk;
    }

}
