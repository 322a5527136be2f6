package me.torrenor.mobileedu.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.view.SingleChatSendEditorView;
import me.torrenor.mobileedu.activity.view.SingleChatView;
import me.torrenor.mobileedu.activity.view.VideoAudioRecorderView;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.views.refresh.PullToRefreshRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat jobs' common ground: the app signed in as one user with the other a second IM client, the main
 * screen, its conversation rows, a chat's bubbles and the list dialogs, read as the user sees them.
 */
public final class ChatScreens {
    final StandIn standIn = new StandIn();
    final Context context = RuntimeEnvironment.getApplication();
    final StandIn.User self;
    final StandIn.User other;
    final StandIn.Peer peer;
    private ActivityController<MainActivity_> mainScreen;

    ChatScreens(String mobile) throws Exception {
        // the app's database, its taps' times, the event bus (with its poster to the main looper) and the
        // background threads (busy with earlier tests' downloads; StandIn gives a fresh pool) live in statics
        // from one test to the next: each test starts as a new process would
        DBHandler_.getInstance_(context).clearAllData();
        StandIn.forgetTaps();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        self = standIn.register(mobile + "1", "Me");
        other = standIn.register(mobile + "2", "Peer");
        standIn.signInApp(context, self);
        peer = standIn.peer(other);
        known(other);
    }

    /** The user is known to the app, as after opening their profile once. */
    void known(StandIn.User user) throws Exception {
        Thread read = new Thread(() -> UserHandler_.getInstance_(context).getUserInfo(user.uid, true, ContactType.NORMAL));
        read.start();
        read.join();
    }

    /** The chat view on screen. */
    static View chatView(MainActivity_ main) {
        return main.findViewById(R.id.id_single_chat_view);
    }

    /** The main screen, signed in to the relay as the app is at start. */
    MainActivity_ openMain() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity_.class).setup();
        StandIn.loginAppToRelay(context);
        idle(1);
        return mainScreen.get();
    }

    /** The main screen opened after the other side's "hello", and the chat with them tapped open. */
    MainActivity_ openChatAfterHello() throws Exception {
        peer.client.sendMessage(self.uid, "text", "hello", "m-1", 0);
        MainActivity_ main = openMain();
        StandIn.await(() -> rows(main).size() == 1);
        tapRow(main, 0);
        return main;
    }

    /** Taps the conversation row at this position and waits for the chat to load and slide in. */
    static void tapRow(MainActivity_ main, int position) throws Exception {
        idle(1);
        ListView list = main.findViewById(R.id.lv_conversations);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        StandIn.await(() -> editor(main) != null && editor(main).getContact() != null);
        idle(2);
    }

    /** The open single chat's send editor. */
    static SingleChatSendEditorView editor(MainActivity_ main) {
        return (SingleChatSendEditorView) ((SingleChatView) chatView(main)).getSendEditorView();
    }

    /** The recorder panel (voice, video and face tabs) the send editor holds once opened. */
    static VideoAudioRecorderView recorder(MainActivity_ main) {
        ViewGroup editor = editor(main);
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof VideoAudioRecorderView) {
                return (VideoAudioRecorderView) editor.getChildAt(i);
            }
        }
        return null;
    }

    /** Each conversation row's texts (name, preview, unread count…), in list order. */
    static List<List<String>> rows(MainActivity_ main) {
        ListView list = main.findViewById(R.id.lv_conversations);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The open chat's bubbles, each bound by its view holder, as the list lays them out. */
    public static List<View> bubbles(View chatView) {
        return items(((PullToRefreshRecyclerView) chatView.findViewById(R.id.list_datas)).getRefreshableView());
    }

    /** A list's items, each made and bound by its adapter. */
    static List<View> items(RecyclerView recycler) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            items.add(holder.itemView);
        }
        return items;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Picks the item at this position in the list dialog on screen. */
    static void pickInListDialog(int position) {
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_options);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
        idle(0);
    }

    /** Records a short video in the open recorder's video tab. */
    static void recordVideo(MainActivity_ main) throws Exception {
        View record = recorder(main).getVideoRecorderView().findViewById(R.id.id_btn_video_recorder);
        // a first touch opens the camera's preview; the recording starts once it shows frames
        press(record, MotionEvent.ACTION_DOWN);
        press(record, MotionEvent.ACTION_UP);
        StandIn.await(() -> {
            boolean[] frame = {false};
            SystemStatus_.getInstance_(main.getApplicationContext()).getLastFrame(image -> frame[0] = true);
            return frame[0];
        });
        idle(2);
        hold(record);
    }

    /** Holds a button down for a second and a half. */
    static void hold(View record) throws Exception {
        press(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(1500);
        idle(2);
        press(record, MotionEvent.ACTION_UP);
    }

    static void press(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        idle(0);
    }

    /** Runs what is due on the main looper, with the clock moved on this many seconds. */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void stop() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }
}
