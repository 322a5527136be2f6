/*
 * Gives a group call's presentation the group's comment editor and announces slide pages to the
 * group. While this user presents, a background task waits two seconds, broadcasts the current
 * page and queues itself again under one id until the view stops running or this user stops
 * presenting; stop cancels any queued run by that id. The watcher label keeps the text the base
 * method sets and gets the group's member count, read from the local database, appended.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;

/**
 * A presentation in a group video call: the speakers' video over the slides, pages told to the
 * group, and how many members watch.
 */
@EViewGroup(R.layout.view_chat_presentation)
public class GroupChatPresentationView extends BaseChatPresentationView<DuduGroup> {

    /**
     * Id of the periodic page broadcast; cancelling by it in stop ends that loop.
     */
    static final String SEND_SLIDE_INFO_ID = "send_slide_info_period";

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    public GroupChatPresentationView(Context context) {
        super(context);
    }

    public GroupChatPresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatPresentationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PPTBaseSendEditView<DuduGroup> createCommentEditor() {
        return PPTGroupSendEditView_.build(getContext());
    }

    @Override
    protected void broadcastPage(SlideSceneResource resource) {
        String groupId = getGroupId();
        // Nothing is sent without a group id or a resource, or before isResourceReady holds, so a
        // page is announced only once its resource is ready.
        if (groupId != null && resource != null && resource.isResourceReady()) {
            sceneActions.broadcastSceneUrlInfo(groupId, resource.getSceneId(), resource.getPageNumber(),
                    resource.getTotalPageNumber(), resource.getUrl());
        }
    }

    @Override
    @Background(id = SEND_SLIDE_INFO_ID, delay = 2000)
    void sendSlideInfoPeriod() {
        // Each run checks first, so the loop ends on its own once the view stops running or this
        // user no longer presents.
        if (!isRunning() || !isPresenter()) {
            return;
        }
        broadcastPage(getCurrentResource());
        sendSlideInfoPeriod();
    }

    /**
     * Watchers against the group's members, as "watchers/members".
     */
    @UiThread
    @Override
    void updateGroupWatcherCounts() {
        super.updateGroupWatcherCounts();
        String groupId = getGroupId();
        if (txtWatcherCount != null && groupId != null) {
            List<DuduGroupContact> members = dbHandler.getContactByGroupId(groupId, 0);
            if (members != null && !members.isEmpty()) {
                // Appends to the label's current text, e.g. "3" with 8 members becomes "3/8"; with
                // no members in the database the text stays as the base method left it.
                txtWatcherCount.setText(txtWatcherCount.getText() + "/" + members.size());
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Cancels the queued broadcast and interrupts a running one (true), so no page goes out
        // after stop.
        BackgroundExecutor.cancelAll(SEND_SLIDE_INFO_ID, true);
    }
}
