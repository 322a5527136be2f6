/*
 * A conversation screen built as a RelativeLayout: a pull-to-refresh message list fed by an
 * adapter, with a send editor pinned at the bottom. A visit runs prepareToEnter, then onEnter,
 * then refreshTalkDatas, and ends with exit, which saves the draft and takes the editor apart, so
 * the next visit builds a fresh one. Pages are read on a serial background queue and handed to the
 * UI thread; a generation counter makes answers of outdated loads get dropped. Bus events, the
 * editor's callbacks and action answers add, update or remove rows of the current conversation
 * only. Presentations run pick, then upload, then createScene, then processCreateSceneResult.
 */
package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ConversationActions;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.SceneActions;
import me.torrenor.mobileedu.actions.interfaces.IConversationActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.ISceneActions;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.INewMessageView;
import me.torrenor.mobileedu.activity.view.interfaces.KeyboardStateListener;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.events.DeleteChatMsgEvent;
import me.torrenor.mobileedu.events.MessageUpdateEvent;
import me.torrenor.mobileedu.events.MsgStatusChangeEvent;
import me.torrenor.mobileedu.events.NewMessageEvent;
import me.torrenor.mobileedu.events.ShowUnsentMsgEvent;
import me.torrenor.mobileedu.handler.AudioHandler;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.GroupVideoHandler;
import me.torrenor.mobileedu.handler.SlideSceneHandler;
import me.torrenor.mobileedu.handler.SpeakerHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoHandler;
import me.torrenor.mobileedu.handler.interfaces.ISlideSceneHandler;
import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.handler.interfaces.IVideoMessagePlayUtils;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.listener.SceneStatusListener;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.MessageSnapUtils;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.UnsentMessageCacheManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IAudioMessagePlayUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.util.interfaces.IMessageSnapUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.util.interfaces.IUnsentMessageCacheManager;
import me.torrenor.mobileedu.views.refresh.PullToRefreshRecyclerView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A conversation screen: the message list (a page at a time, older pages by pulling down), the
 * send editor at the bottom, the "new messages" tip, the empty picture and the draft of unsent
 * text. While entered it listens for new messages, status changes and deletions of its
 * conversation. Subclasses say which adapter, editor and entity (a contact or a group) they show,
 * and start presentations (slides picked with request code 1006).
 */
@EViewGroup
public class BaseChatView<ADAPTER extends BaseChatListAdapter, CHAT_ENTITY extends BaseContact> extends BaseRelativeLayout
        implements ChatListEventListener, INewMessageView, KeyboardStateListener, SceneStatusListener,
        BaseSendEditorView.MessageAddListener, BaseSendEditorView.EmojiPnanelListener {

    /**
     * Messages read from the database per page.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Request code of the slides picked for a presentation.
     */
    public static final int REQUEST_PPT_IMAGES = 1006;

    /**
     * Injected by AndroidAnnotations; the view reaches each collaborator only through the
     * interface type it is declared with.
     */
    @App
    MainApp app;
    @Bean(SpeakerHandler.class)
    ISpeakerHandler speakerHandler;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(AnimUtils.class)
    IAnimUtils animUtils;
    @Bean(GroupCacheManager.class)
    IGroupCacheManager groupCacheManager;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(AudioHandler.class)
    IAudioHandler audioHandler;
    @Bean(GroupVideoHandler.class)
    IGroupVideoHandler groupVideoHandler;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @Bean(VideoMessagePlayUtils.class)
    IVideoMessagePlayUtils videoMessagePlayUtils;
    @Bean
    IMService imService;
    @Bean(NotifyUtils.class)
    INotifyUtils notifyUtils;
    @Bean(MessageSnapUtils.class)
    IMessageSnapUtils messageSnapUtils;
    @Bean(SlideSceneHandler.class)
    ISlideSceneHandler slideSceneHandler;
    @Bean(AudioMessagePlayUtils.class)
    IAudioMessagePlayUtils audioMessagePlayUtils;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageAction;
    @Bean(ConfigHandler.class)
    IConfig configHandler;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Bean(ConversationActions.class)
    IConversationActions conversationActions;
    @Bean(UnsentMessageCacheManager.class)
    IUnsentMessageCacheManager unsentMessageCacheManager;
    @Bean(SceneActions.class)
    ISceneActions sceneActions;
    @ContextEvent
    ILiveActivity liveActivity;
    @ContextEvent
    IChatEvent chatEvent;

    /**
     * Bound from the layout by id; every use below checks these for null, so a subclass layout may
     * leave any of them out.
     */
    @ViewById(R.id.iv_chat_loading)
    ImageView ivChatLoading;
    @ViewById(R.id.linear_new_tip)
    LinearLayout newTipLayout;
    @ViewById(R.id.tv_new_message)
    TextView tvNewMessage;
    @ViewById(R.id.txt_icon_back)
    TextView txtIconBack;
    @ViewById(R.id.list_datas)
    PullToRefreshRecyclerView listDatas;

    /**
     * Created once by initChatViews and kept across conversations; a fresh load clears or replaces
     * its rows instead of making a new adapter.
     */
    protected ADAPTER adapter;
    /**
     * Rebuilt for each visit and set to null by exit, so it is null between an exit and the next
     * prepareToEnter; every use checks for that.
     */
    protected BaseSendEditorView sendEditorView;
    private CHAT_ENTITY chatEntity;

    /**
     * One-shot flag: onEnter reads it, resets it to false and opens the recorder instead of
     * playing the editor's slide-in.
     */
    private boolean needOpenRecorderViewOnEnter = false;
    /**
     * Kept here so that each new editor built by initSendEditorView starts with the current
     * keyboard mode.
     */
    private boolean hardKeyboard = false;
    /**
     * True from onEnter until exit; new messages are ignored and no draft is saved while it is
     * false.
     */
    private boolean entered = false;
    /**
     * Sum of messages that arrived while the list was scrolled up; reset only by
     * hideNewMessageTip.
     */
    private int newMessageCount = 0;
    /**
     * Raised on every fresh load, so the answer of a load started for another conversation (or
     * before a newer one) is dropped.
     */
    private volatile int loadGeneration = 0;
    /**
     * Written on the load thread and read by loadMoreData on the UI thread; it turns false once a
     * page comes back shorter than PAGE_SIZE, which stops further pulls.
     */
    private volatile boolean hasMore = true;

    public BaseChatView(Context context) {
        super(context);
    }

    public BaseChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /****************************************** setup ******************************************/

    /**
     * The list adapter of this kind of chat; none in the base.
     */
    protected ADAPTER createAdapter() {
        // A null adapter leaves the list empty, and most data methods then return early.
        return null;
    }

    /**
     * The send editor of this kind of chat; none in the base.
     */
    protected BaseSendEditorView createSendEditorView() {
        // With no editor, initSendEditorView returns without laying anything out.
        return null;
    }

    /**
     * Called by the subclass once its views are bound: sets up the list and the editor.
     */
    protected void initChatViews() {
        setClickable(true);
        // Only the first call creates the adapter; later calls reuse the one already set.
        if (adapter == null) {
            adapter = createAdapter();
        }
        if (listDatas != null) {
            RecyclerView recyclerView = listDatas.getRefreshableView();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if (adapter != null) {
                adapter.init(this);
                recyclerView.setAdapter(adapter);
            }
            // Scrolling back down to the newest rows by hand clears the unread tip, just as
            // scrollToBottom does.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (isAtBottom()) {
                        hideNewMessageTip();
                    }
                }
            });
            // Pulling down at the top asks for the page older than the first row shown.
            listDatas.setOnRefreshListener(this::loadMoreData);
        }
        if (newTipLayout != null) {
            newTipLayout.setVisibility(GONE);
        }
        if (ivChatLoading != null) {
            ivChatLoading.setVisibility(GONE);
        }
        initSendEditorView();
    }

    /**
     * A fresh editor goes at the bottom, with the content above it. The editor of an earlier
     * visit is dropped first, since leaving a chat takes its views apart.
     */
    protected void initSendEditorView() {
        // The old editor must leave the layout before a new one with the same id is added, or two
        // views would share the anchor id.
        if (sendEditorView != null) {
            removeView(sendEditorView);
            sendEditorView = null;
        }
        BaseSendEditorView editor = createSendEditorView();
        if (editor == null) {
            return;
        }
        editor.setId(R.id.chat_send_editor);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(editor, lp);
        // Every other child gets an ABOVE rule pointing at the editor's id, so the list ends where
        // the editor begins. The rule keys on the id, not the instance, so it still holds after a
        // later rebuild.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != editor && child.getLayoutParams() instanceof RelativeLayout.LayoutParams
                    && child.getId() != R.id.chat_send_editor) {
                ((RelativeLayout.LayoutParams) child.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.chat_send_editor);
            }
        }
        editor.setMessageAddListener(this);
        editor.setEmojiPanelStateListener(this);
        editor.setKeyboardStateListener(this);
        editor.setSceneStatusListener(this);
        editor.setChatView(this);
        // The editor is wired to this view before it is published in the field, so the subclass
        // hook below sees a fully set up editor.
        editor.setHardKeyboard(hardKeyboard);
        sendEditorView = editor;
        onSendEditorViewCreated(editor);
    }

    /**
     * Lets the subclass give the new editor its entity.
     */
    protected void onSendEditorViewCreated(BaseSendEditorView editor) {
    }

    public BaseSendEditorView getSendEditorView() {
        return sendEditorView;
    }

    /****************************************** entity ******************************************/

    public CHAT_ENTITY getChatEntity() {
        return chatEntity;
    }

    protected void setChatEntity(CHAT_ENTITY chatEntity) {
        this.chatEntity = chatEntity;
    }

    /**
     * The conversation shown: the contact's uid or the group's id; null when none.
     */
    public String getConversationId() {
        return chatEntity == null ? null : chatEntity.getBaseId();
    }

    public boolean isGroup() {
        return chatEntity != null && chatEntity.isGroup();
    }

    /****************************************** enter / exit ******************************************/

    /**
     * Before a (new) conversation is put in: a fresh editor, and the list and tips cleared.
     */
    public void prepareToEnter() {
        // Raising the generation makes any page still being read for the previous conversation get
        // dropped when it returns.
        loadGeneration++;
        hasMore = true;
        hideNewMessageTip();
        // An editor is built only if none exists or the last visit has ended; re-preparing while
        // entered keeps the current one and its text.
        if (sendEditorView == null || !entered) {
            initSendEditorView();
        }
        // Clears any vertical offset left on the whole view, so it shows in place.
        setTranslationY(0);
    }

    /**
     * The chat is on screen: events, lifecycle and the unread count of the conversation.
     */
    public void onEnter(CHAT_ENTITY entity) {
        // A null entity keeps the conversation that was set before.
        if (entity != null) {
            setChatEntity(entity);
        }
        entered = true;
        // Paired with the unregister in exit; the Subscribe handlers below are meant to run only
        // between the two.
        eventSender.register(this);
        registerLifeCycle();
        String cid = getConversationId();
        if (cid != null) {
            // The unread count is cleared in the background and the conversation's notifications
            // are cancelled, so entering a chat marks it read.
            cleanUnreadAndRefreshConversation(cid);
            notifyUtils.cancelUserNotifications(cid);
        }
        cleanDestroyMsg();
        // Either the recorder opens after 100 ms or the editor slides in after 50 ms, never both.
        if (needOpenRecorderViewOnEnter) {
            needOpenRecorderViewOnEnter = false;
            showRecorderView(0);
        } else {
            playSendEditorAnimation();
        }
    }

    /**
     * Leaves the conversation. Without force, an open emoji or recorder panel is closed instead
     * and true is returned (the chat stays). Otherwise the draft is saved, playing messages are
     * stopped and the editor is taken apart; false is returned.
     */
    public boolean exit(boolean force) {
        // Without force, a first back press only closes an open special panel (emoji, recorder);
        // the caller keeps the chat and gets true.
        if (!force && sendEditorView != null && sendEditorView.isSpecialViewExist()) {
            return true;
        }
        if (!force && isRecordingAudio()) {
            return true;
        }
        // The draft is saved while the editor still exists; once sendEditorView is null below,
        // saveUnSendMessage would return without saving anything.
        if (entered) {
            saveUnSendMessage(true);
        }
        entered = false;
        eventSender.unregister(this);
        unregisterLifeCycle();
        hideNewMessageTip();
        audioHandler.stopPlay();
        audioMessagePlayUtils.stopPlay();
        // Runs on the short_video background queue, so it may finish after exit has returned.
        stopAllPlayingVideo(true);
        // Taking the editor out here is why prepareToEnter and initSendEditorView build a new one
        // for the next visit.
        if (sendEditorView != null) {
            sendEditorView.dismissAudioRecordStateWindow();
            sendEditorView.onExit();
            removeView(sendEditorView);
            sendEditorView = null;
        }
        return false;
    }

    public boolean isEntered() {
        return entered;
    }

    public void setNeedOpenRecorderViewOnEnter(boolean need) {
        needOpenRecorderViewOnEnter = need;
    }

    public boolean isNeedOpenRecorderViewOnEnter() {
        return needOpenRecorderViewOnEnter;
    }

    /**
     * Back may leave the chat unless a voice message is being recorded.
     */
    public boolean couldBack() {
        return !isRecordingAudio();
    }

    @Click(R.id.txt_icon_back)
    void titleBackClick() {
        // Repeated taps under the same key within the helper's interval are ignored, so one exit
        // is scheduled per tap burst.
        if (Utils.isFastDoubleClick("chat.title.back")) {
            return;
        }
        // The keyboard is closed first; delayToExitChat then waits 300 ms so the exit starts once
        // the keyboard is down.
        if (getContext() instanceof Activity) {
            Utils.autoCloseKeyboard((Activity) getContext(), null);
        }
        delayToExitChat(false, false);
    }

    /**
     * Leaves through the activity once the keyboard is down.
     */
    @UiThread(delay = 300)
    void delayToExitChat(boolean doubleClick, boolean force) {
        chatEvent.exitChat(this, doubleClick, force);
    }

    @UiThread(delay = 50)
    void playSendEditorAnimation() {
        if (sendEditorView != null) {
            // The editor starts one full height below its place and slides up over 200 ms. If it
            // has not been laid out yet, its height is 0 and it appears without sliding.
            sendEditorView.setTranslationY(sendEditorView.getHeight());
            sendEditorView.animate().translationY(0).setDuration(200).start();
        }
    }

    @UiThread(delay = 100)
    public void showRecorderView(int recordTab) {
        if (sendEditorView != null) {
            sendEditorView.showOrHideRecorderView(true, true, recordTab);
        }
    }

    /****************************************** data ******************************************/

    /**
     * Loads the newest page again; restoreDraft also puts the saved draft back in the editor.
     */
    public void refreshTalkDatas(boolean more, boolean restoreDraft) {
        String cid = getConversationId();
        if (cid == null) {
            return;
        }
        // The more flag only decides whether the generation is raised and the list cleared first;
        // the load below always asks for the newest page, and its answer replaces the list.
        if (!more) {
            loadGeneration++;
            hasMore = true;
            // the newest page replaces what is shown: getChatDatas drops what is still showing
            if (adapter != null) {
                adapter.clear();
            }
        }
        // Long.MAX_VALUE as the upper row id means no stored message is excluded, so the newest
        // PAGE_SIZE messages come back.
        loadData(cid, false, Long.MAX_VALUE, PAGE_SIZE);
        if (restoreDraft) {
            showUnsentMsg();
        }
    }

    private void loadMoreData() {
        String cid = getConversationId();
        // The oldest row shown (position 0) is the anchor for the next older page.
        DuduMessage first = adapter == null ? null : adapter.getOneData(0);
        // With nothing to anchor on or no more pages, the pull spinner is stopped at once, so it
        // does not keep spinning.
        if (cid == null || first == null || !hasMore) {
            if (listDatas != null) {
                listDatas.onRefreshComplete();
            }
            return;
        }
        // For example, if the top row has pid 120, the page read holds up to 20 messages older
        // than row 120.
        loadData(cid, true, first.getPid(), PAGE_SIZE);
    }

    /**
     * Reads a page older than messageId (the row id), newest first from the database, and shows
     * it oldest first.
     */
    @Background(serial = "load_chat_data")
    void loadData(String cid, boolean more, long messageId, int size) {
        // The generation is read when the task starts on the serial queue; a prepareToEnter or
        // fresh refresh after that point makes this answer stale.
        int generation = loadGeneration;
        DuduMessage[] datas = conversationActions.getChatDatas(more, cid, messageId, size);
        if (datas == null) {
            datas = new DuduMessage[0];
        }
        // The database answers newest first; reversing turns, say, pids 40..21 into 21..40, so the
        // oldest is at the top of the list.
        List<DuduMessage> list = new ArrayList<>(Arrays.asList(datas));
        Collections.reverse(list);
        // Answers for an older generation, or for a conversation that is no longer shown, are
        // discarded without touching hasMore or the list.
        if (generation != loadGeneration || !TextUtils.equals(cid, getConversationId())) {
            return;
        }
        // A full page (20 of 20) means there may be older messages; a short one, say 7 of 20, ends
        // the paging.
        hasMore = datas.length >= size;
        showChatDatas(more, list.toArray(new DuduMessage[0]));
    }

    @UiThread
    void showChatDatas(boolean more, DuduMessage[] messages) {
        if (adapter == null) {
            return;
        }
        // Older pages go on top, and the list is moved so the newest row of the added page sits at
        // the edge; the rows that were already shown stay just below instead of jumping.
        if (more) {
            int before = adapter.getItemCount();
            adapter.addDatasAtFirst(messages);
            if (listDatas != null) {
                listDatas.onRefreshComplete();
                // The count change is measured on the adapter, not taken from the array length.
                // With 20 rows before and 40 after, the list scrolls to position 19.
                int added = adapter.getItemCount() - before;
                if (added > 0) {
                    listDatas.getRefreshableView().scrollToPosition(added - 1);
                }
            }
        } else {
            // A fresh page replaces all rows and jumps to the newest.
            adapter.setDatas(Arrays.asList(messages));
            scrollToBottom();
        }
        // Both branches stop the loading spinner, and the empty picture is checked after 200 ms.
        showNetLoadingAnim(false);
        delayToCheckEmptyTips();
    }

    /**
     * Replaces the shown messages; scroll also moves to the newest.
     */
    public void setDatas(DuduMessage[] datas, boolean scroll) {
        if (adapter == null) {
            return;
        }
        adapter.setDatas(datas == null ? null : Arrays.asList(datas));
        if (scroll) {
            scrollToBottom();
        }
    }

    public List<DuduMessage> getShowingMessages() {
        // Returns a new empty list when there is no adapter, never null.
        return adapter == null ? new ArrayList<>() : adapter.getAllDatas();
    }

    @UiThread
    void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread(delay = 10)
    void refreshDataSet() {
        if (adapter != null) {
            // The bottom check runs before the rows are redrawn, so a list that was following the
            // newest message keeps following it.
            boolean atBottom = isAtBottom();
            adapter.notifyDataSetChanged();
            if (atBottom) {
                scrollToBottom();
            }
        }
    }

    /**
     * Shows the message again from the database, for instance after its file was fetched.
     */
    public void updateMessage(String msgUUID) {
        if (adapter == null || msgUUID == null) {
            return;
        }
        // Reads the database on the calling thread, then swaps the stored copy into its row.
        DuduMessage message = dbHandler.getDuduMessageByMsgUUID(msgUUID);
        if (message != null) {
            adapter.updateOneData(message);
        }
    }

    /**
     * Upload progress of a picture being sent.
     */
    public void imageUploading(DuduMessage message) {
        // Progress for other conversations is ignored, so an upload started elsewhere never shows
        // in this list.
        if (adapter != null && message != null && TextUtils.equals(message.getConversationId(), getConversationId())) {
            adapter.updateOneData(message);
        }
    }

    public void scrollToBottom() {
        // An empty list is not scrolled, but the tip is still hidden.
        if (listDatas != null && adapter != null && adapter.getItemCount() > 0) {
            listDatas.getRefreshableView().scrollToPosition(adapter.getItemCount() - 1);
        }
        hideNewMessageTip();
    }

    private boolean isAtBottom() {
        // With no list, no adapter, no linear layout manager or no rows, the view counts as at the
        // bottom, so new messages scroll instead of raising the tip.
        if (listDatas == null || adapter == null) {
            return true;
        }
        RecyclerView.LayoutManager lm = listDatas.getRefreshableView().getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || adapter.getItemCount() == 0) {
            return true;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // The last two rows both count as the bottom: with 20 rows, a last visible position of 18
        // or 19 is true and 17 is false. NO_POSITION (nothing laid out yet) also counts as true.
        return last == RecyclerView.NO_POSITION || last >= adapter.getItemCount() - 2;
    }

    /**
     * The empty picture, or null when the layout has none.
     */
    protected ImageView getEmptyImageView() {
        return null;
    }

    /**
     * The 200 ms delay lets the adapter's changes settle before the row count is read.
     */
    @UiThread(delay = 200)
    void delayToCheckEmptyTips() {
        showEmptyImageTips(false);
    }

    /**
     * Shows the empty picture when there is nothing to show; forceClear first empties the list
     * (the conversation's messages were deleted).
     */
    public void showEmptyImageTips(boolean forceClear) {
        if (adapter == null) {
            return;
        }
        // Clearing before the check shows the empty picture even while the deleted rows were still
        // listed.
        if (forceClear) {
            adapter.clear();
        }
        ImageView empty = getEmptyImageView();
        if (empty != null) {
            empty.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    public void showNetLoadingAnim(boolean start) {
        if (ivChatLoading == null) {
            return;
        }
        if (start) {
            ivChatLoading.setVisibility(VISIBLE);
            animUtils.startMessageLoadingAnimation(ivChatLoading);
        } else {
            animUtils.stopMessageLoadingAnimation(ivChatLoading);
            ivChatLoading.setVisibility(GONE);
        }
    }

    /****************************************** new messages ******************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessages(NewMessageEvent event) {
        // Delivered on the main thread, as receiveNewMessage touches the adapter and views.
        receiveNewMessage(event.getMessages());
    }

    /**
     * Adds the messages of this conversation; the list follows them when it was at the bottom,
     * otherwise a tip counts them.
     */
    @Override
    public void receiveNewMessage(DuduMessage[] messages) {
        String cid = getConversationId();
        if (messages == null || cid == null || adapter == null || !entered) {
            return;
        }
        // Sampled before adding: with 20 rows and row 19 visible this is true, while after adding
        // 3 rows the last visible row 19 would be below 21 and the check would wrongly fail.
        boolean atBottom = isAtBottom();
        int count = 0;
        for (DuduMessage message : messages) {
            // Null entries, messages of other conversations and those the subclass rejects are
            // skipped one by one; the rest of the batch still goes in.
            if (message != null && cid.equals(message.getConversationId()) && acceptNewMessage(message)) {
                adapter.addOneData(message);
                count++;
            }
        }
        // A batch with nothing for this chat leaves the tip, the scroll and the unread count
        // untouched.
        if (count == 0) {
            return;
        }
        if (atBottom) {
            scrollToBottom();
        } else {
            showNewMessageTip(count);
        }
        // Messages read while the chat is shown do not count as unread.
        cleanUnreadAndRefreshConversation(cid);
        delayToCheckEmptyTips();
    }

    /**
     * Whether a new message of this conversation goes in the list.
     */
    protected boolean acceptNewMessage(DuduMessage message) {
        return true;
    }

    private void showNewMessageTip(int count) {
        // Counts add up across batches: 2 and then 3 messages show 5 until the list reaches the
        // bottom.
        newMessageCount += count;
        if (newTipLayout != null) {
            newTipLayout.setVisibility(VISIBLE);
        }
        if (tvNewMessage != null) {
            tvNewMessage.setText(String.valueOf(newMessageCount));
        }
    }

    private void hideNewMessageTip() {
        // Resets the count, so the next tip starts again from the size of its batch.
        newMessageCount = 0;
        if (newTipLayout != null) {
            newTipLayout.setVisibility(GONE);
        }
    }

    @Click(R.id.tv_new_message)
    void newMessageTipsClicked() {
        scrollToBottom();
    }

    @Click(R.id.linear_new_tip)
    void newMessageTipClick() {
        scrollToBottom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStatusChanged(MsgStatusChangeEvent event) {
        if (adapter == null) {
            return;
        }
        DuduMessage message = event.getMessage();
        // An event carrying only the UUID is resolved through the database, on the main thread.
        if (message == null) {
            message = dbHandler.getDuduMessageByMsgUUID(event.getMsgUUid());
        }
        if (message != null && TextUtils.equals(message.getConversationId(), getConversationId())) {
            adapter.updateOneData(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageDeleted(DeleteChatMsgEvent event) {
        // The stored message is deleted only when a row with that UUID was removed from this list,
        // so deletions for other chats leave the database alone.
        if (adapter != null && adapter.removeOneData(event.getData())) {
            DuduMessage message = dbHandler.getDuduMessageByMsgUUID(event.getData());
            if (message != null) {
                dbHandler.deleteOneMessage(message.getMsgId(), message.getSendTime());
            }
            // A video message that was playing stops once its row is gone.
            videoMessagePlayUtils.stopPlayingDeletedVideo(event.getData());
            delayToCheckEmptyTips();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdate(MessageUpdateEvent event) {
        // Goes through the 10 ms delayed redraw, which keeps the list at the bottom if it was
        // there.
        refreshDataSet();
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread; that is fine here because
     * showUnsentMsg moves to a background thread itself.
     */
    @Subscribe
    public void onShowUnsentMsg(ShowUnsentMsgEvent event) {
        showUnsentMsg();
    }

    /****************************************** answers of the actions ******************************************/

    /**
     * A message was forwarded: the copy for this conversation (if any) is listed before the
     * copies are sent.
     */
    @UiThread
    @ViewInterfaceMethod
    public void batchSendMessageResponse(DuduMessage message, String type, String className, Runnable callback) {
        if (message != null && adapter != null && TextUtils.equals(message.getConversationId(), getConversationId())) {
            adapter.addOneData(message);
            scrollToBottom();
            delayToCheckEmptyTips();
        }
        // The callback runs whether or not the forwarded copy belonged to this conversation.
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Action answers this view has no use for; their bodies do nothing.
     */
    @ViewInterfaceMethod
    public void compressImagesResp(boolean isChatting) {
    }

    @ViewInterfaceMethod
    public void showConversations(BaseConversation[] conversations) {
    }

    @ViewInterfaceMethod
    public void showOfOfflineMessages(int size) {
    }

    @ViewInterfaceMethod
    public void refreshConversation() {
        chatEvent.refreshConversation();
    }

    /**
     * Messages that came while the app was away, for this conversation.
     */
    @ViewInterfaceMethod
    public void showLastMessages(List<DuduMessage> messages) {
        if (messages != null) {
            // View.post runs the add on the UI thread after the current work; receiveNewMessage
            // filters out messages of other conversations and drops the batch unless the chat is
            // entered.
            post(() -> receiveNewMessage(messages.toArray(new DuduMessage[0])));
        }
    }

    /**
     * Forwards a message to the chosen contacts and groups.
     */
    public void batchSend(DuduMessage message, BaseContact[] contacts) {
        if (message == null || contacts == null || contacts.length == 0) {
            return;
        }
        // The current conversation id and the concrete class name go along with the request; the
        // class name comes back as the className argument of batchSendMessageResponse.
        duduMessageAction.batchSendMessage(contacts, message, getConversationId(), getClass().getSimpleName());
    }

    /****************************************** drafts ******************************************/

    /**
     * Keeps the text in the editor as the conversation's draft; clear also empties the editor.
     */
    public void saveUnSendMessage(boolean clear) {
        String cid = getConversationId();
        if (cid == null || sendEditorView == null || sendEditorView.getEditText() == null) {
            return;
        }
        EditText editText = sendEditorView.getEditText();
        // The text is copied into a String before the editor is cleared below, so the background
        // save gets the full draft.
        asyncSaveUnsentMessage(cid, editText.getText().toString());
        if (clear) {
            // Clearing happens right away on the UI thread while the save may still be queued;
            // saving an empty editor stores an empty draft for the conversation.
            editText.getText().clear();
        }
    }

    /**
     * Saving and reading drafts share the unsent_msg queue, so a draft saved on exit is written
     * before a later restore reads it.
     */
    @Background(serial = "unsent_msg")
    void asyncSaveUnsentMessage(String cid, String message) {
        unsentMessageCacheManager.saveUnsentMessage(cid, message);
    }

    @Background(serial = "unsent_msg")
    void showUnsentMsg() {
        String cid = getConversationId();
        // The field is copied to a local so that an exit nulling it on the UI thread cannot change
        // which editor is used between the check and the call.
        BaseSendEditorView editor = sendEditorView;
        if (cid == null || editor == null) {
            return;
        }
        editor.showUnsendMsg(unsentMessageCacheManager.getUnsentMessage(cid));
    }

    /****************************************** editor ******************************************/

    public void setHardKeyboard(boolean hardKeyboard) {
        this.hardKeyboard = hardKeyboard;
        // An editor built later picks up the stored value in initSendEditorView.
        if (sendEditorView != null) {
            sendEditorView.setHardKeyboard(hardKeyboard);
        }
    }

    public void clearEditFocus() {
        if (sendEditorView != null && sendEditorView.getEditText() != null) {
            sendEditorView.getEditText().clearFocus();
        }
    }

    public boolean isRecordingAudio() {
        return sendEditorView != null && sendEditorView.isAudioRecording();
    }

    public void cancelRecordAudio() {
        if (sendEditorView != null) {
            sendEditorView.stopRecord(true);
        }
    }

    /**
     * A video being recorded is dropped by closing the recorder.
     */
    public void cancelRecordVideo() {
        // Only a recording in progress closes the recorder; otherwise the recorder is left as it
        // is.
        if (sendEditorView != null && sendEditorView.isRecording()) {
            sendEditorView.showOrHideRecorderView(false, false);
        }
    }

    public boolean isShowingVideoPreview() {
        return sendEditorView != null && sendEditorView.isShowingVideoPreview();
    }

    public boolean isRecordingVideoOrAudio() {
        return sendEditorView != null && (sendEditorView.isRecording() || sendEditorView.isAudioRecording());
    }

    public void onImageChooseResult(int resultCode, Intent data) {
        if (sendEditorView != null) {
            sendEditorView.onImageChooseResult(resultCode, data);
        }
    }

    public void onFaceTemplatePickResult(int resultCode, Intent data) {
        if (sendEditorView != null) {
            sendEditorView.onFaceTemplatePickResult(resultCode, data);
        }
    }

    /**
     * The voice of a message now goes to the earpiece or the speaker.
     */
    public void plugHeadset(boolean isEarPhone) {
        // The flag is inverted: plugging in an earphone (true) turns the speaker off (false).
        speakerHandler.changeSpeaker(!isEarPhone);
    }

    @Override
    public void onAddOneMessage(DuduMessage message) {
        if (adapter != null && message != null && TextUtils.equals(message.getConversationId(), getConversationId())) {
            adapter.addOneData(message);
            scrollToBottom();
            delayToCheckEmptyTips();
        }
    }

    @Override
    public void onEmojiPannelShow() {
        // The activity is told first, then the newest message is kept in view above the panel.
        liveActivity.onEmojiPanelShow();
        scrollToBottom();
    }

    @Override
    public void onEmojiPannelHide() {
        liveActivity.onEmojiPanelHide();
    }

    @Override
    public void onKeyboardShow() {
        // Keeps the newest message visible above the keyboard; hiding the keyboard needs no
        // action.
        scrollToBottom();
    }

    @Override
    public void onKeyboardHide() {
    }

    /**
     * A voice message row was tapped.
     */
    @Override
    public void onVoiceClick(DuduMessage message, boolean isMine) {
        if (adapter != null && message != null) {
            // Playback is given the adapter as well as the message; the final false is passed
            // through unchanged.
            audioHandler.playOneAudioMessage(adapter, message, false);
        }
    }

    @Override
    public void onResume() {
        if (sendEditorView != null) {
            sendEditorView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (sendEditorView != null) {
            sendEditorView.onPause();
        }
    }

    /****************************************** presentation ******************************************/

    /**
     * The editor's slides button: pick the pictures of a presentation.
     */
    @Override
    public void onPrepareScene(int type) {
        if (!(getContext() instanceof Activity) || Utils.isFastDoubleClick("chat.prepare.scene")) {
            return;
        }
        // A custom action picks several pictures with the camera option turned off; the result
        // comes back to the activity with REQUEST_PPT_IMAGES.
        Intent intent = new Intent("me.torrenor.mobileedu_ACTION_PICK_MULTI");
        intent.putExtra("need_camera", false);
        try {
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_PPT_IMAGES);
        } catch (ActivityNotFoundException e) {
            // With no activity for the action, the failure is only logged and no progress is
            // shown.
            Utils.debug("no picture picker for the presentation");
        }
    }

    /**
     * The pictures of a presentation were picked: they are uploaded and the scene is created.
     */
    public void onPPTImageChooseResult(int resultCode, Intent data) {
        // A cancelled pick or a missing intent returns silently; only an empty path list shows a
        // toast.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String[] paths = data.getStringArrayExtra("all_path");
        if (paths == null || paths.length == 0) {
            app.toast(R.string.tips_image_load_fail);
            return;
        }
        // Progress is shown before the background upload starts and is hidden again in
        // processCreateSceneResult on both outcomes.
        if (sendEditorView != null) {
            sendEditorView.showPptOngoingProgress(true);
        }
        uploadImage(paths);
    }

    @Background
    void uploadImage(String[] paths) {
        // Clearing first keeps slides of an earlier presentation out of the new scene.
        slideSceneHandler.clearAllImages();
        slideSceneHandler.addSlideImages(paths);
        // Runs on the background thread of uploadImage, so a subclass may make its server call
        // here directly.
        createScene();
    }

    /**
     * Creates the presentation scene on the server, then answers processCreateSceneResult; the
     * base has no call to attach one to.
     */
    protected void createScene() {
        // The base passes null, which takes the error branch: the progress is hidden and the
        // server-error toast is shown.
        processCreateSceneResult(null);
    }

    @UiThread
    void processCreateSceneResult(VideoSceneInfo videoSceneInfo) {
        // Progress is hidden before the result is checked, so it goes away on failure too.
        if (sendEditorView != null) {
            sendEditorView.showPptOngoingProgress(false);
        }
        if (videoSceneInfo == null) {
            app.toast(R.string.server_error);
            return;
        }
        // The scene id is stored before the subclass hook runs, so onSceneCreated can rely on it.
        slideSceneHandler.setSceneId(videoSceneInfo.getSceneId());
        onSceneCreated(videoSceneInfo);
    }

    /**
     * The scene exists: the subclass shows it.
     */
    protected void onSceneCreated(VideoSceneInfo videoSceneInfo) {
    }

    @UiThread
    void updateSceneView() {
    }

    /****************************************** background work ******************************************/

    @Background
    void cleanDestroyMsg() {
        // Called on each enter; it runs off the UI thread, so the chat shows without waiting for
        // it.
        conversationActions.cleanDestroyMsg();
    }

    @Background
    void cleanUnreadAndRefreshConversation(String cid) {
        // Called on enter and after each batch of new messages that lands in the list while the
        // chat is shown.
        conversationActions.cleanConversationUnread(cid);
    }

    /**
     * Stopping and restarting share the short_video queue, so they run one at a time in call
     * order.
     */
    @Background(serial = "short_video")
    void restartAllVideoPlaying() {
        voipAndroidManager.restartAllPlayingVideoMessage();
    }

    @Background(serial = "short_video")
    void stopAllPlayingVideo(boolean removeAll) {
        // A full stop (as on exit) also stops the current video's sound before the playing
        // messages are stopped.
        if (removeAll) {
            videoMessagePlayUtils.stopPlayCurrentVideoAudio();
        }
        voipAndroidManager.stopAllPlayingVideoMessage(removeAll);
    }
}
