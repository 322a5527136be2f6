package me.torrenor.mobileedu.call;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.handler.DBHandler_;

import org.robolectric.Robolectric;

/**
 * What the call jobs' tests share: friends (and groups) made on the stand-in server and heard by the app at
 * sign-in, the app signed in to the relay with its call service, and a chat opened on the main screen.
 */
final class CallScreens {

    private CallScreens() {
    }

    /** a asks b to be friends and b accepts, on the server. */
    static void befriend(StandIn standIn, StandIn.User a, StandIn.User b) throws Exception {
        standIn.post("/api/contact/addFriend?id=" + b.uid + "&msg=hi", a.session);
        standIn.post("/api/friend/accept?user=" + a.uid, b.session);
    }

    /** The app signs in to the relay; the server's notices kept for it bring its new friend (and groups). */
    static void signIn(Context context, String contactUid) throws Exception {
        StandIn.loginAppToRelay(context);
        StandIn.await(() -> DBHandler_.getInstance_(context).getDuduContact(contactUid) != null);
        startCallService();
    }

    /** The call service that MessageService starts. */
    static void startCallService() {
        Robolectric.buildService(CallService_.class).create();
    }

    /** The main screen opened on the chat with a contact ("single_chat") or a group ("group_chat"). */
    static MainActivity_ openChat(Context context, String chatType, String id, int titleId, String title)
            throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(context).from(id).chatType(chatType).get()).setup().get();
        StandIn.await(() -> shown(activity, titleId)
                && title.equals(((TextView) activity.findViewById(titleId)).getText().toString()));
        return activity;
    }

    static boolean shown(MainActivity_ activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
