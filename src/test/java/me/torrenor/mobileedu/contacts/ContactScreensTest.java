/*
 * Drives the contacts page, friend requests, the blacklist and a friend's chat settings under
 * Robolectric, against a StandIn server. Before each test two users are registered and befriended,
 * and the app is signed in through SignedIn; after it, the IM service logs out and then the server
 * stops. Screens are reached by tapping real views, and SignedIn.next yields the screen the
 * previous one started. Effects are checked on screen and on the server, through contactOf and its
 * conversation bit flags.
 */
package me.torrenor.mobileedu.contacts;

import static me.torrenor.mobileedu.contacts.SignedIn.contactOf;
import static me.torrenor.mobileedu.contacts.SignedIn.next;
import static me.torrenor.mobileedu.contacts.SignedIn.rowOf;
import static me.torrenor.mobileedu.contacts.SignedIn.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.AcceptFriendRequestActivity_;
import me.torrenor.mobileedu.activity.ChatSettingActivity_;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.LanguageSelectActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.MyGroupsActivity_;
import me.torrenor.mobileedu.activity.RemoteContactsActivity_;
import me.torrenor.mobileedu.activity.SettingActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J27, J30, J31, J32: the main screen's contacts page and a chat opened from it, a friend request
 * accepted, the blacklist, and a friend's chat settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    /**
     * The server, context and both users are rebuilt for each test.
     */
    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User friend;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13800003001", "Me");
        friend = standIn.register("13800003002", "Friend");
        standIn.befriend(me, friend);
        SignedIn.signIn(standIn, me, friend);
    }

    @After
    public void tearDown() {
        // Logout runs while the StandIn server is still up.
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    @Test
    public void j27ContactListOpensChat() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tap(main.findViewById(R.id.txt_contacts));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_view_contacts).getVisibility());

        ListView list = main.findViewById(R.id.lstContcts);
        // The friend's row appears only after the contacts load, so its position is awaited and
        // then read again.
        StandIn.await(() -> rowOf(list, friend.uid) >= 0);
        int row = rowOf(list, friend.uid);
        SignedIn.pause();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        // The chat opens as a second MainActivity_, whose title must become the friend's name.
        MainActivity_ chatScreen = SignedIn.next(main, MainActivity_.class);
        StandIn.await(() -> "Friend".equals(chatTitle(chatScreen)));
    }

    @Test
    public void j40j48ContactsPageOpensMyGroupsAndLanguage() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tap(main.findViewById(R.id.txt_contacts));
        tap(main.findViewById(R.id.txt_my_groups));
        // The started intent's component names the screen that was opened.
        assertEquals(MyGroupsActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.txt_multi_language));
        assertEquals(LanguageSelectActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j30RequestAcceptedFromTheNewFriendsList() throws Exception {
        StandIn.User asker = standIn.register("13800003003", "Asker");
        StandIn.User second = standIn.register("13800003004", "Second");
        // Two requests, from second and then from asker; only asker's notification is looked for
        // below.
        standIn.post("/api/contact/addFriend?id=" + me.uid + "&msg=hello", second.session);
        standIn.post("/api/contact/addFriend?id=" + me.uid + "&msg=hello", asker.session);
        StandIn.loginAppToRelay(context);

        // The new-friend notification tapped.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = context.getString(R.string.notify_add_contact, "Asker");
        Notification[] request = new Notification[1];
        // String.valueOf lets a notification with no content text compare as the text null instead
        // of throwing.
        StandIn.await(() -> (request[0] = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(shadowOf(n).getContentText()))).findFirst().orElse(null)) != null);
        // Sending the notification's PendingIntent and idling the main looper starts the
        // new-friends screen. next gets null as its origin because no activity started it.
        request[0].contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        RemoteContactsActivity_ newFriends = next(null, RemoteContactsActivity_.class);
        // The list's add button shows and opens find contacts.
        assertEquals(View.VISIBLE, newFriends.findViewById(R.id.relative_title_right).getVisibility());
        tap(newFriends.findViewById(R.id.relative_title_right));
        next(newFriends, FindContactActivity_.class);
        ListView rows = (ListView) newFriends.findViewById(R.id.lv_contacts);
        StandIn.await(() -> rowOf(rows, asker.uid) >= 0);
        // One request accepted by its row's Accept, the other on the request's own page.
        SignedIn.tapWord(rows, second.uid, "Accept");
        StandIn.await(() -> contactOf(standIn, second, me.uid) != null);
        String added = context.getString(R.string.contact_item_action_added);
        StandIn.await(() -> SignedIn.wordIn(rows, second.uid, added) != null);
        StandIn.await(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast, so the later check needs a fresh toast from accepting asker.
        ShadowToast.reset();
        SignedIn.pause();
        int row = rowOf(rows, asker.uid);
        // asker's row opens the request's own page instead.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);

        AcceptFriendRequestActivity_ accept = next(null, AcceptFriendRequestActivity_.class);
        tap(accept.findViewById(R.id.btn_add_accept));
        StandIn.await(() -> contactOf(standIn, asker, me.uid) != null);
        StandIn.await(() -> context.getString(R.string.contact_item_action_added).equals(ShadowToast.getTextOfLatestToast()));

        // A fresh main screen must list asker among the contacts.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tap(main.findViewById(R.id.txt_contacts));
        ListView contacts = main.findViewById(R.id.lstContcts);
        StandIn.await(() -> rowOf(contacts, asker.uid) >= 0);
    }

    @Test
    public void j31BlockedInChatSettingsThenUnblockedFromTheBlacklist() throws Exception {
        tap(chatSettings().findViewById(R.id.check_black));
        // Bit 2 of the server's conversation flags follows the blacklist check box.
        StandIn.await(() -> (contactOf(standIn, me, friend.uid).getIntValue("conversation") & 2) != 0);

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tap(main.findViewById(R.id.button_setting));
        SettingActivity_ settings = next(main, SettingActivity_.class);
        tap(settings.findViewById(R.id.btn_enter_block));
        RemoteContactsActivity_ blacklist = next(settings, RemoteContactsActivity_.class);
        ListView rows = (ListView) blacklist.findViewById(R.id.lv_contacts);
        StandIn.await(() -> rowOf(rows, friend.uid) >= 0);
        // Cancel on the friend's blacklist row must clear bit 2 and drop the row.
        SignedIn.tapWord(rows, friend.uid, "Cancel");

        StandIn.await(() -> (contactOf(standIn, me, friend.uid).getIntValue("conversation") & 2) == 0);
        StandIn.await(() -> rowOf(rows, friend.uid) < 0);
    }

    @Test
    public void j32FriendStarredPinnedAndQuietened() throws Exception {
        ChatSettingActivity_ settings = chatSettings();
        tap(settings.findViewById(R.id.check_star));
        tap(settings.findViewById(R.id.check_stick_top));
        tap(settings.findViewById(R.id.check_not_disturb));

        // Equality, not a mask: the flags must be exactly 8 | 4 | 0x10 = 28, so no other bit, bit
        // 2 included, may be set.
        StandIn.await(() -> contactOf(standIn, me, friend.uid).getIntValue("conversation") == (8 | 4 | 0x10));
        StandIn.await(() -> ((CheckBox) settings.findViewById(R.id.check_not_disturb)).isChecked()
                && ((CheckBox) settings.findViewById(R.id.check_stick_top)).isChecked());
    }

    /** The friend's chat, with the intent the contacts page opens it with, and its title tapped. */
    private ChatSettingActivity_ chatSettings() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class,
                new Intent(context, MainActivity_.class).putExtra("from", friend.uid)).setup().get();
        // The title is awaited before it is tapped, because it only fills in once the chat has
        // loaded.
        StandIn.await(() -> "Friend".equals(chatTitle(main)));
        tap(main.findViewById(R.id.txt_title_single));
        return next(main, ChatSettingActivity_.class);
    }

    private static String chatTitle(MainActivity_ main) {
        // String.valueOf turns a null text into the string null, so the title comparison does not
        // throw.
        return String.valueOf(((TextView) main.findViewById(R.id.txt_title_single)).getText());
    }
}
