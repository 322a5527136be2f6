package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.RecorderStatus;

/**
 * One page (tab) of the recorder panel: video, voice or face. It knows the panel that holds it,
 * the chat view the panel belongs to and the send editor, keeps its recording status, and
 * follows the activity's resume and pause while its tab is current.
 */
public class BaseRecorderView extends RelativeLayout {

    protected VideoAudioRecorderView videoAudioRecorderView;
    protected RelativeLayout chatView;
    protected BaseSendEditorView sendEditorView;
    protected volatile RecorderStatus recorderStatus = RecorderStatus.idle;

    public BaseRecorderView(Context context) {
        super(context);
    }

    public BaseRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoAudioRecorderView(VideoAudioRecorderView videoAudioRecorderView) {
        this.videoAudioRecorderView = videoAudioRecorderView;
    }

    public void setChatView(RelativeLayout chatView) {
        this.chatView = chatView;
    }

    public void setSendEditorView(BaseSendEditorView sendEditorView) {
        this.sendEditorView = sendEditorView;
    }

    public boolean isStatus(RecorderStatus status) {
        return recorderStatus == status;
    }

    public RecorderStatus getRecorderStatus() {
        return recorderStatus;
    }

    public void setRecorderStatus(RecorderStatus recorderStatus) {
        this.recorderStatus = recorderStatus;
    }

    /**
     * The page's hint texts fade while the pages are swiped; the views that carry them are the
     * subclass's.
     */
    public void setInfoTextAlpha(float alpha) {
    }

    /**
     * The colours of this page's tab title.
     */
    public ColorStateList getTabColor() {
        return getResources().getColorStateList(R.color.selector_color_video_recorder_bottom_text);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
