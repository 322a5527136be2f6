/*
 * Shows the list of stored conversations, wires taps and long taps on its rows, and toggles the
 * network-error banner and the empty hint. Setup happens once in initialize, and every later call
 * only re-reads. Reads go out through conversationActions and come back later through
 * showConversations, which is also the path after a delete or after offline messages arrive. The
 * initialized flag is shared state: until initialize has run, results are dropped and
 * getConversations returns an empty list.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ConversationActions;
import me.torrenor.mobileedu.actions.interfaces.IConversationActions;
import me.torrenor.mobileedu.activity.RemoteContactsActivity_;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.adapter.ConversationListAdapter;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.viewinterfaces.IConversationView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * The home screen's list of conversations, pinned ones first and then the newest; with the
 * new-friend requests as one row, a banner while the network is down, and a hint when there is
 * no conversation. A tap opens the chat (through the activity), a long tap offers to delete it.
 */
@EViewGroup(R.layout.view_mainpage_content)
public class ConversationListView extends RelativeLayout implements IConversationView {

    /**
     * Conversation type of the new-friend requests row.
     */
    static final int TYPE_FRIEND_REQUEST = 2;

    /**
     * Owns the rows on screen; getConversations and the click handlers read positions straight
     * from it.
     */
    @Bean
    ConversationListAdapter adapter;
    @Bean(ConversationActions.class)
    IConversationActions conversationActions;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    /**
     * Resolved through the hosting context; it opens chats and is told after a delete so the host
     * can refresh too.
     */
    @ContextEvent
    IChatEvent chatEvent;

    /**
     * The views below are null until the layout is inflated, so initialize must not run before
     * that.
     */
    @ViewById(R.id.lv_conversations)
    ListView listConversations;
    /**
     * The banner and the empty views are null-checked everywhere, so a layout without them still
     * works.
     */
    @ViewById(R.id.layout_network_error)
    View layoutNetworkError;
    @ViewById(R.id.empty_layout)
    View emptyLayout;
    @ViewById(R.id.empty_txt_hint)
    TextView emptyTxtHint;

    /**
     * Guards one-time setup and makes showConversations ignore answers that arrive before the
     * adapter is ready.
     */
    private boolean initialized = false;

    public ConversationListView(Context context) {
        super(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets up the list and reads the conversations; once.
     */
    public void initialize() {
        // Only the first call sets the adapter and listeners; repeating them would reinitialise
        // the adapter.
        if (!initialized) {
            initialized = true;
            adapter.init();
            listConversations.setAdapter(adapter);
            listConversations.setOnItemClickListener(this::onItemClick);
            listConversations.setOnItemLongClickListener(this::onItemLongClick);
            if (layoutNetworkError != null) {
                layoutNetworkError.setVisibility(GONE);
            }
        }
        // Runs on every call, so calling initialize again just refreshes the list.
        getAllConversations();
    }

    /**
     * Reads the conversations again (in the background); they come back to showConversations.
     */
    public void getAllConversations() {
        // Returns at once; the data comes back asynchronously, so callers must not read the list
        // right after this.
        conversationActions.getConversationDatas();
    }

    public void showHideNetworkError(boolean show) {
        if (layoutNetworkError != null) {
            layoutNetworkError.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public boolean isNetworkErrorShown() {
        return layoutNetworkError != null && layoutNetworkError.getVisibility() == VISIBLE;
    }

    /**
     * Builds a new list from the adapter rows, so the caller can change it without touching the
     * screen.
     */
    public List<BaseConversation> getConversations() {
        List<BaseConversation> list = new ArrayList<>();
        if (initialized) {
            for (int i = 0; i < adapter.getCount(); i++) {
                list.add(adapter.getItem(i));
            }
        }
        return list;
    }

    /**
     * A null answer (the end of a partial read) leaves the list as it is.
     */
    @UiThread
    @ViewInterfaceMethod
    @Override
    public void showConversations(BaseConversation[] conversations) {
        // Before initialize the adapter has no listener wiring or init, so an early answer is
        // discarded rather than shown.
        if (!initialized || conversations == null) {
            return;
        }
        adapter.addAll(Arrays.asList(conversations));
        if (emptyLayout != null) {
            // The hint shows only for an answer with zero items: a length of 0 gives VISIBLE, and
            // a length of 3 gives GONE.
            emptyLayout.setVisibility(conversations.length == 0 ? VISIBLE : GONE);
        }
    }

    /**
     * Messages that came while the app was away change the list.
     */
    @ViewInterfaceMethod
    @Override
    public void showOfOfflineMessages(int size) {
        // A count of 0 means nothing changed, so no read is started.
        if (size > 0) {
            getAllConversations();
        }
    }

    @Override
    public List<DuduMessage> getShowingMessages() {
        // This screen shows no single chat's messages, so it always answers with a new empty list.
        return new ArrayList<>();
    }

    @ViewInterfaceMethod
    @Override
    public void refreshConversation() {
        getAllConversations();
    }

    @Override
    public void showLastMessages(List<DuduMessage> messages) {
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A second tap within the double-click window is ignored, as is any position outside 0 to
        // count-1.
        if (Utils.isFastDoubleClick("conversation.item") || position < 0 || position >= adapter.getCount()) {
            return;
        }
        BaseConversation conversation = adapter.getItem(position);
        // The friend-request row opens the contacts screen in new-friend mode instead of a chat.
        if (conversation.getType() == TYPE_FRIEND_REQUEST) {
            Intent intent = new Intent(getContext(), RemoteContactsActivity_.class);
            intent.putExtra("contact_list_type", ContactListType.NEW_FRIEND);
            getContext().startActivity(intent);
        } else {
            chatEvent.enterChat(conversation.isGroup() ? "group_chat" : "single_chat", conversation.getConversationId());
        }
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }
        final BaseConversation conversation = adapter.getItem(position);
        // Returning false leaves the long press unconsumed, so the friend-request row cannot be
        // deleted.
        if (conversation.getType() == TYPE_FRIEND_REQUEST) {
            return false;
        }
        // A null name becomes an empty title so the dialog never gets null.
        String title = conversation.getConversationName() == null ? "" : conversation.getConversationName();
        dialogHandle.showListDialog(getContext(), title,
                new String[]{getResources().getString(R.string.delete_conversation)},
                which -> {
                    // Index 0 is the only entry, the delete item.
                    if (which == 0) {
                        deleteConversation(conversation.getConversationId());
                    }
                });
        // Returning true consumes the long press, so the ordinary click does not also fire.
        return true;
    }

    /**
     * The conversation and its messages go; the list is read again.
     */
    @Background
    void deleteConversation(String conversationId) {
        // Messages are removed before the conversation row that they belong to.
        dbHandler.deleteConversationMessages(conversationId);
        dbHandler.deleteConversation(conversationId);
        // The re-read drops the deleted row from the list, and refreshConversation lets the host
        // update as well.
        getAllConversations();
        chatEvent.refreshConversation();
    }
}
