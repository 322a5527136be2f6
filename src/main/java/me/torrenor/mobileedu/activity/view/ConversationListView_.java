/*
 * Subclass that supplies the injected helpers and the views, and changes the threading of two
 * methods. init_ creates the beans while this view's notifier is installed, and onFinishInflate
 * later inflates the layout and fills the view fields through onViewChanged. showConversations is
 * posted to the main thread, and deleteConversation runs on a background executor. The build
 * factories are how code creates a ready view without XML inflation.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ConversationActions_;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.adapter.ConversationListAdapter_;
import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.DialogHandle_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ConversationListView_ extends ConversationListView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work touches the adapter and views on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public ConversationListView_(Context context) {
        super(context);
        init_();
    }

    public ConversationListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ConversationListView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate from XML, so build calls it to inflate and bind
     * the views.
     */
    public static ConversationListView build(Context context) {
        ConversationListView_ instance = new ConversationListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ConversationListView build(Context context, AttributeSet attrs) {
        ConversationListView_ instance = new ConversationListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ConversationListView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ConversationListView_ instance = new ConversationListView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating first and then notifying fills the view fields before the parent's
        // onFinishInflate runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mainpage_content, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier while the beans are created, so listeners they register
        // bind to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = ConversationListAdapter_.getInstance_(getContext());
        conversationActions = ConversationActions_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        // The proxy forwards IChatEvent calls to the context, which must implement that interface.
        chatEvent = (IChatEvent) ReflectInterfaceProxy.newInstance(IChatEvent.class, getContext());
        // Restores the notifier that was active before, so other views built afterwards are not
        // affected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, which the parent's null checks
        // allow for.
        listConversations = (ListView) hasViews.findViewById(R.id.lv_conversations);
        layoutNetworkError = hasViews.findViewById(R.id.layout_network_error);
        emptyLayout = hasViews.findViewById(R.id.empty_layout);
        emptyTxtHint = (TextView) hasViews.findViewById(R.id.empty_txt_hint);
    }

    @Override
    public void showConversations(final BaseConversation[] conversations) {
        // Always posts, even on the main thread, so the list updates on a later loop pass, not
        // during the call.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ConversationListView_.super.showConversations(conversations);
            }
        });
    }

    @Override
    public void deleteConversation(final String conversationId) {
        // Database work runs off the UI thread; the parent's body then starts a re-read that
        // returns through showConversations.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ConversationListView_.super.deleteConversation(conversationId);
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught-exception handler, so it
                    // surfaces the way a crash on that thread would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
