/*
 * Adapts the presentation base to a call with one contact. The call video comes from an injected
 * preview bean, comments are typed in a single-chat editor, and pages reach the peer through
 * sceneActions. While the view runs as presenter, sendSlideInfoPeriod sends the current page again
 * every two seconds by scheduling itself. stop cancels that chain through its task id.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.IChatPresentationPreview;
import me.torrenor.mobileedu.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.database.entity.DuduContact;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.api.BackgroundExecutor;

/**
 * A presentation in a 1:1 call: both callers' video over the slides, pages told to the peer.
 */
@EViewGroup(R.layout.view_chat_presentation)
public class SingleChatPresentationView extends BaseChatPresentationView<DuduContact> {

    /**
     * Task id shared by every scheduled run of sendSlideInfoPeriod, so stop can cancel whichever
     * run is pending.
     */
    static final String SEND_SLIDE_INFO_ID = "send_slide_info_period";

    @Bean(ChatPresentationPreview.class)
    IChatPresentationPreview chatPresentationPreview;

    public SingleChatPresentationView(Context context) {
        super(context);
    }

    public SingleChatPresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChatPresentationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected IOpenGLView createVideoPreview() {
        return chatPresentationPreview;
    }

    @Override
    protected PPTBaseSendEditView<DuduContact> createCommentEditor() {
        return PPTSingleSendEditView_.build(getContext());
    }

    @Override
    protected void broadcastPage(SlideSceneResource resource) {
        // A page whose resource is not ready is not announced; a later periodic run sends it once
        // it is ready.
        if (resource != null && resource.isResourceReady()) {
            sceneActions.broadcastSceneUrlInfo(resource.getSceneId(), resource.getPageNumber(),
                    resource.getTotalPageNumber(), resource.getUrl());
        }
    }

    @Override
    @Background(id = SEND_SLIDE_INFO_ID, delay = 2000)
    void sendSlideInfoPeriod() {
        // Ends the chain: once the view stops running or is not the presenter, no further run is
        // scheduled.
        if (!isRunning() || !isPresenter()) {
            return;
        }
        broadcastPage(getCurrentResource());
        // The self-call goes through the @Background scheduling, so the next broadcast runs 2000
        // ms later on a background thread rather than recursing at once.
        sendSlideInfoPeriod();
    }

    @Override
    public void stop() {
        super.stop();
        // Passing true also interrupts a run that is in progress, so no broadcast follows the
        // stop.
        BackgroundExecutor.cancelAll(SEND_SLIDE_INFO_ID, true);
    }
}
