/*
 * Shows the panel that appears when an outgoing call ends without connecting, reusing the
 * waiting-screen behaviour inherited from LivingWaitCloseView. showEndTips optionally toasts the
 * end tip near the top of the screen, then builds the panel from the call_cancel string array.
 * showFinishCallMessagePanel drops the second entry and maps the remaining rows to redialling or
 * sending a canned message, with an extra button for leaving a video message. The shared fields it
 * uses (app, messagePannel, liveActivity and the rest) are set by CallWaitCloseView_ in its
 * constructors before any of this runs.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IMessagePannel;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_calling_wait_close)
public class CallWaitCloseView extends LivingWaitCloseView {
    public CallWaitCloseView(Context context) {
        super(context);
    }

    public CallWaitCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallWaitCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void showEndTips(String endTipStr, View.OnClickListener listener) {
        // The panel's entries always come from this resource, not from endTipStr, and the panel is
        // shown whether or not the toast is.
        String[] arrays = app.getResources().getStringArray(R.array.call_cancel);

        // Pixel offset from the top of the screen at which the toast is placed.
        int top = getResources().getDimensionPixelSize(R.dimen.call_tips_top);

        if (showEndTip) {
            toastUtils.toastTop(endTipStr, top);
        }
        showFinishCallMessagePanel(arrays, listener);

    }

    @Override
    protected void showFinishCallMessagePanel(String[] arrays, final View.OnClickListener listener) {
        // Copying into a list lets one entry be dropped. With resource entries A, B, C, D the
        // panel shows A, C, D, so click positions 0, 1, 2 mean A, C, D. An array with fewer than
        // two entries makes remove(1) throw IndexOutOfBoundsException.
        List<String> list = new ArrayList<>();
        Collections.addAll(list, arrays);
        // 第二项在此面板中不显示
        list.remove(1);

        list.toArray(arrays);

        // temp holds exactly the remaining entries, so it is one shorter than arrays.
        String[] temp = new String[list.size()];
        int i;
        for (i = 0; i < list.size(); i++) {
            temp[i] = list.get(i);
        }

        final String[] itemArray = temp;

        int len = itemArray.length;
        // Every row gets the same white text colour; colors is index-aligned with itemArray.
        final int[] colors = new int[len];
        int color = getResources().getColor(android.R.color.white);
        for (i = 0; i < len; i++) {
            colors[i] = color;
        }

        messagePannel.showMessagePannel(layoutRoot,
                itemArray,
                colors,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A click that comes too soon after the previous one is dropped, so one
                        // tap cannot redial or send twice.
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        boolean isAnalysis = false;
                        String analysts_name = null;
                        switch (position) {
                            // Position 0 is the first resource entry: call the same peer again.
                            case 0:
                                liveActivity.reCall();
                                isAnalysis = false;

                                break;
                            // Position 2 is the fourth resource entry, because index 1 was
                            // removed; position 1 has no case and does nothing. The send flag is
                            // set before the message goes out, then the caller's listener runs
                            // with the clicked row.
                            case 2:
                                liveActivity.setNeedSendMessage(true);

                                // The row's tag is expected to be non-null; its string form is
                                // what gets sent.
                                Object tag = view.getTag();

                                sendMessageFromMessagePannel(tag.toString());
                                listener.onClick(view);

                                isAnalysis = false;
                        }

                        if (isAnalysis) {
                            analyticsUtils.addSingleEvent(analysts_name);
                        }
                    }
                },
                listener,
                getResources().getString(R.string.video_record_message),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches to recording a video message for the current call's peer, then
                        // logs the analytics event.
                        switchToVideoRecordView();
                        analyticsUtils.addSingleEvent("call_out_hangup_video_message_send");
                    }
                }, IMessagePannel.Style.Black);
    }

    private void switchToVideoRecordView() {
        // The peer id is read from the CallState singleton at click time, so it belongs to
        // whichever call is current then.
        String peerUid = CallState.getInstance().getPeerId();
        liveActivity.switchToRecordVideo(peerUid);
    }


    private void showPhoneCallDialog(final String phoneStr) {
        // The phone number is substituted into the confirmation text. Only OK places the call;
        // cancel just closes the dialog.
        String callTips = String.format(app.getString(R.string.tip_dialog_content_call), phoneStr);
        dialogHandler.showNormalDialog(getContext(), R.string.tip_dialog_title_call,
                callTips, R.string.app_yes, R.string.app_cancel, true,
                true, new DialogCallback() {
                    @Override
                    public void onOkClick() {
                        requestSystemCall(phoneStr);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
    }

    private void requestSystemCall(String phoneStr) {
        // A tel: URI with ACTION_CALL dials at once instead of opening the dialer. NEW_TASK is
        // required because the activity is started from app rather than from an Activity.
        Uri uri = Uri.parse("tel:" + phoneStr);
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            /**打开系统call页面*/
            app.startActivity(intent);
            /**挂断当前通话*/
            liveActivity.finishCall();
        } catch (Exception e) {
            // finishCall is skipped when starting the call throws, for example a SecurityException
            // without call permission. The current call is kept and the user sees a toast.
            app.toast(R.string.tips_cannot_dail);
            Utils.debug("Can not Dail error : " + e.getMessage());
            e.printStackTrace();
        }
    }


}
