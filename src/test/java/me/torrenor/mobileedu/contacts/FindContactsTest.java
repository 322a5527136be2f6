/*
 * Drives the Find contacts screen and the screens it opens, with the app signed in as me against a
 * StandIn holding three registered users. The friendships form a chain: me with friend, and friend
 * with friendOfFriend. Each test opens Find contacts through SignedIn.openFindContact and moves on
 * with SignedIn.tap and SignedIn.next. It then checks the screen or the server's answer by polling
 * with StandIn.await, because the app's work finishes after the tap returns. A new StandIn is
 * built before each test and stopped after it, so no test sees another's users.
 */
package me.torrenor.mobileedu.contacts;

import static me.torrenor.mobileedu.contacts.SignedIn.next;
import static me.torrenor.mobileedu.contacts.SignedIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.CaptureActivity_;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.FriendContactActivity_;
import me.torrenor.mobileedu.activity.LocalContactsActivity_;
import me.torrenor.mobileedu.activity.MyQRCodeActivity_;
import me.torrenor.mobileedu.activity.ShareAllActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.handler.DBHandler_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J29, J33, J34, J35, J37: the screens reached from Find contacts. */
@RunWith(RobolectricTestRunner.class)
public class FindContactsTest {

    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User friend;
    private StandIn.User friendOfFriend;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13800002901", "Me");
        friend = standIn.register("13800002902", "Friend");
        friendOfFriend = standIn.register("13800002903", "Carol");
        // The two friendships leave friendOfFriend as a friend of friend but not of me, which is
        // the case j33 expects to be suggested.
        standIn.befriend(me, friend);
        standIn.befriend(friend, friendOfFriend);
        // Passing friend makes signIn wait until friend is in the local contacts table, so screens
        // opened later can show him.
        SignedIn.signIn(standIn, me, friend);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j29FriendFoundByNumberGetsRemarkCutToTwentyCharacters() throws Exception {
        FindContactActivity_ find = SignedIn.openFindContact();
        ((EditText) find.findViewById(R.id.edit_search)).setText(friend.mobile);
        tap(find.findViewById(R.id.serarch_contact));

        // With null, next reads the activity started by the application itself, not one started by
        // find.
        FriendContactActivity_ page = next(null, FriendContactActivity_.class);
        tap(page.findViewById(R.id.tv_note));
        EditText note = (EditText) page.findViewById(R.id.et_note);
        // 25 letters go in, but the field keeps only the first 20, so the text read back runs from
        // a to t.
        note.setText("abcdefghijklmnopqrstuvwxy");
        assertEquals("abcdefghijklmnopqrst", note.getText().toString());
        tap(page.findViewById(R.id.btn_save_name));

        // The server's copy of the remark must be the cut 20-character text, which shows the cut
        // text and not the typed one was saved.
        StandIn.await(() -> "abcdefghijklmnopqrst".equals(SignedIn.contactOf(standIn, me, friend.uid).getString("contact_name")));
        StandIn.await(() -> context.getString(R.string.note_modify_succ).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j33PeopleYouMayKnowListsTheFriendsFriendAndAddAsksThem() throws Exception {
        FindContactActivity_ find = SignedIn.openFindContact();
        ListView list = (ListView) find.findViewById(R.id.lv_contacts);
        StandIn.await(() -> rows(list).contains(friendOfFriend.uid));
        // rows joins every DuduContact uid in the list. Equality with friendOfFriend.uid therefore
        // means he is the only suggestion, and neither me nor friend is listed.
        assertEquals(friendOfFriend.uid, rows(list));
        SignedIn.tapWord(list, friendOfFriend.uid, "Add");
        // The request is checked from the other side: friendOfFriend's view of me must read
        // NEW_REQUEST.
        StandIn.await(() -> "NEW_REQUEST".equals(relationSeenBy(friendOfFriend, me.uid)));
    }

    @Test
    public void j35MoreSharesTheServersInviteText() throws Exception {
        FindContactActivity_ find = SignedIn.openFindContact();
        tap(find.findViewById(R.id.card_invite_frind));
        ListView channels = (ListView) find.findViewById(R.id.lv_third_party);
        // The last channel is taken as More. With n channels its position is n - 1, so 5 channels
        // give position 4.
        int more = channels.getAdapter().getCount() - 1;
        channels.performItemClick(channels.getChildAt(more), more, more);

        ShareAllActivity_ share = next(find, ShareAllActivity_.class);
        Intent[] sent = new Intent[1];
        // The one-slot array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        StandIn.await(() -> (sent[0] = org.robolectric.Shadows.shadowOf(share).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        // The expected text joins me's display name, the server's base URL and /invite/ followed
        // by me's uid.
        assertEquals("Me invites you to MobileEdu " + standIn.server.baseUrl() + "/invite/" + me.uid,
                sent[0].getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j37MyQrCodeSaved() throws Exception {
        FindContactActivity_ find = SignedIn.openFindContact();
        tap(find.findViewById(R.id.card_qr_code));
        CaptureActivity_ scan = next(find, CaptureActivity_.class);
        tap(scan.findViewById(R.id.btn_my_qrcode));
        MyQRCodeActivity_ qr = next(scan, MyQRCodeActivity_.class);
        // The download button is tapped only once rl_function is shown.
        StandIn.await(() -> qr.findViewById(R.id.rl_function).getVisibility() == android.view.View.VISIBLE);
        tap(qr.findViewById(R.id.btn_download));
        StandIn.await(() -> context.getString(R.string.tips_image_save_succ).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j34AddressBookMatchedLeavesOnlyNonUsersToInvite() throws Exception {
        // bob is registered after setUp and is not befriended, so only the address book can link
        // him to me.
        StandIn.User bob = standIn.register("13800003402", "Bob");
        // Uncle Bob's number is written with a country prefix and spaces, unlike bob's registered
        // mobile. Alice's number belongs to no registered user.
        PhoneContacts.install(new String[]{"Uncle Bob", "+86 138 0000 3402"}, new String[]{"Alice", "13900003401"});
        // Signing in again repeats the sign-in steps, this time with the address book installed.
        SignedIn.signIn(standIn, me, friend);
        // The wait ends once bob exists as a local DuduContact, that is, once the address-book
        // match has been stored.
        StandIn.await(() -> DBHandler_.getInstance_(context).getDuduContact(bob.uid) != null);
        FindContactActivity_ find = SignedIn.openFindContact();
        tap(find.findViewById(R.id.card_invite_frind));
        ListView channels = (ListView) find.findViewById(R.id.lv_third_party);
        channels.performItemClick(channels.getChildAt(0), 0, 0);

        LocalContactsActivity_ local = next(find, LocalContactsActivity_.class);
        ListView toInvite = (ListView) local.findViewById(R.id.lst_invite_friend);
        // localRows joins LocalContact show names, so "Alice" alone means bob, who matched a user,
        // is no longer offered for invitation.
        StandIn.await(() -> localRows(toInvite).equals("Alice"));
        // The matched user's remark is the address-book name, not the name bob registered with.
        assertEquals("Uncle Bob", DBHandler_.getInstance_(context).getDuduContact(bob.uid).getRemark());
    }

    /**
     * Returns an empty string while the list has no adapter, so StandIn.await can poll it before
     * the list is filled.
     */
    private static String localRows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LocalContact) {
                names.append(((LocalContact) item).getShowName());
            }
        }
        return names.toString();
    }

    /** How uid stands to viewer on the server (its person_type). */
    private String relationSeenBy(StandIn.User viewer, String uid) {
        try {
            return standIn.call("GET", "/api/user?id=" + uid, viewer.session).getString("person_type");
        } catch (Exception e) {
            // Any failure of the call becomes a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Joins the uids of the DuduContact items in adapter order and skips items of any other type.
     */
    private static String rows(ListView list) {
        StringBuilder uids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DuduContact) {
                uids.append(((DuduContact) item).getDuduUid());
            }
        }
        return uids.toString();
    }
}
