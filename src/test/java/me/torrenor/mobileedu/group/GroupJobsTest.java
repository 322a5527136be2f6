/*
 * Drives the group screens under Robolectric against a StandIn server. setUp registers four users,
 * befriends the signed-in one with the other three and signs the app in. Each test then either
 * creates a group from the screens or seeds one with createGroup, which posts to the server and
 * runs the contacts sync until the group reaches the local database. A screen is opened by taking
 * the next started Intent from the previous activity's shadow and building that activity, so next
 * or awaitNextActivity must follow the tap that starts it. Other members are StandIn peers whose
 * systemNotify notices awaitNotice filters by type, and results are checked in DBHandler_ and in
 * the texts the views show.
 */
package me.torrenor.mobileedu.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.activity.CreateGroupActivity_;
import me.torrenor.mobileedu.activity.GroupContactAddActivity_;
import me.torrenor.mobileedu.activity.GroupContactRemoveActivity_;
import me.torrenor.mobileedu.activity.GroupContactsActivity_;
import me.torrenor.mobileedu.activity.GroupInfoActivity_;
import me.torrenor.mobileedu.activity.GroupInfoEditActivity_;
import me.torrenor.mobileedu.activity.GroupSettingActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.MyGroupsActivity_;
import me.torrenor.mobileedu.chat.ChatScreens;
import me.torrenor.mobileedu.constant.GroupSettingType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.handler.DBHandler_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J39–J44: groups through their screens on the stand-in server, the other members as second IM
 * clients that hear the server's group notices.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Built anew in setUp and stopped in tearDown; its posts and peers act for the users other
     * than the app's.
     */
    private StandIn standIn;
    private Context context;
    /**
     * The user the app is signed in as; amy, bob and cat are its friends and play the other group
     * members.
     */
    private StandIn.User me;
    private StandIn.User amy;
    private StandIn.User bob;
    private StandIn.User cat;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13800003901", "Me");
        amy = standIn.register("13800003902", "Amy");
        bob = standIn.register("13800003903", "Bob");
        cat = standIn.register("13800003904", "Cat");
        // Only friendships with me are made; sync later waits for cat's contact as the sign that
        // the friend list arrived.
        for (StandIn.User friend : new StandIn.User[]{amy, bob, cat}) {
            standIn.befriend(me, friend);
        }
        // Sign-in comes last, so the app starts with the three friends already on the server.
        standIn.signInApp(context, me);
    }

    @After
    public void tearDown() {
        // Logging out before stop ends the app's IM session while its server is still running.
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    @Test
    public void j39CreateGroupWithTwoMembers() throws Exception {
        // Amy's peer connects before the group exists, so it is already listening when the
        // group_create notice goes out.
        StandIn.Peer amyClient = standIn.peer(amy);
        // With null, sync waits only for the friends, since no group exists yet.
        sync(null);
        MyGroupsActivity_ groups = openMyGroups();
        groups.findViewById(R.id.relative_title_right).performClick();
        CreateGroupActivity_ create = next(groups, CreateGroupActivity_.class);
        shadowOf(Looper.getMainLooper()).idle();
        View nextButton = create.findViewById(R.id.relative_title_right);
        EditText name = (EditText) create.findViewById(R.id.edit_group_name);
        // A name of only spaces counts as empty, so Next stays disabled.
        name.setText("   ");
        assertFalse(nextButton.isEnabled());
        name.setText("Trip");
        // Idling lets any posted update of the button run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextButton.isEnabled());
        // This first Next leaves the name step for the contact list in the same activity; tap
        // moves the clock on so the second Next passes the double-tap guard.
        tap(nextButton);

        AbsListView contacts = (AbsListView) create.findViewById(R.id.lstContcts);
        // Amy and Bob are picked; with me as owner, the server reports three members.
        pick(contacts, amy.uid);
        pick(contacts, bob.uid);
        tap(nextButton);

        // Amy's notice holds the group as the server made it, owner included: me, Amy and Bob make
        // 3.
        JSONObject notice = awaitNotice(amyClient, "group_create");
        JSONObject group = notice.getJSONObject("info").getJSONObject("group");
        assertEquals("Trip", group.getString("name"));
        assertEquals(3, group.getJSONArray("members").size());
        // The chat starts only after the server answers, so its Intent is polled instead of read
        // at once.
        Intent chat = awaitNext(create);
        assertEquals(MainActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getString("id"), chat.getStringExtra("from"));
        MainActivity_ chatScreen = Robolectric.buildActivity(MainActivity_.class, chat).setup().get();
        // The owner's chat shows the created-by-owner notice once its rows are bound.
        StandIn.await(() -> chatRows(chatScreen).contains(context.getString(R.string.create_group_success_by_owner)));
    }

    @Test
    public void j40MyGroupsListsTheGroupAndOpensItsChat() throws Exception {
        // createGroup returns only after the sync has stored the group, so My groups has it to
        // list.
        String groupId = createGroup(me, amy, bob);
        MyGroupsActivity_ groups = openMyGroups();
        AbsListView list = (AbsListView) groups.findViewById(R.id.list_my_groups);
        // The adapter fills later; wait until it holds exactly the one group.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row is built from the adapter and passed to performItemClick as the clicked view.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("Trip"));
        list.performItemClick(row, 0, 0);

        // The item click starts the chat at once, so the next started Intent is read without
        // waiting.
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(groupId, chat.getStringExtra("from"));
        assertEquals("group_chat", chat.getStringExtra("chat_type"));
        MainActivity_ chatScreen = Robolectric.buildActivity(MainActivity_.class, chat).setup().get();
        StandIn.await(() -> texts(chatScreen.findViewById(R.id.txt_title_group)).contains("Trip"));
    }

    @Test
    public void j41RenameMuteAndDismissFromTheSettingsScreen() throws Exception {
        // me owns this group, so the settings screen offers closing the group rather than
        // quitting.
        String groupId = createGroup(me, amy, bob);
        StandIn.Peer amyClient = standIn.peer(amy);
        GroupSettingActivity_ settings = openSettings(groupId);
        assertEquals("Trip", text(settings, R.id.txt_group_name));

        settings.findViewById(R.id.txt_group_name).performClick();
        GroupInfoEditActivity_ edit = next(settings, GroupInfoEditActivity_.class);
        ((EditText) edit.findViewById(R.id.edit_group_name)).setText("Summer trip");
        edit.findViewById(R.id.relative_title_right).performClick();
        // The edit screen finishes once the new name has been saved.
        StandIn.await(edit::isFinishing);
        // In a group_update notice the group is a JSON string, so it is parsed a second time,
        // unlike group_create where it is an object.
        assertEquals("Summer trip", JSON.parseObject(awaitNotice(amyClient, "group_update").getJSONObject("info")
                .getString("group")).getString("name"));
        // The settings screen, still open, picks up the new name.
        StandIn.await(() -> "Summer trip".equals(text(settings, R.id.txt_group_name)));

        settings.findViewById(R.id.check_not_disturb).performClick();
        // Muting shows in the stored group's setting value, read through GroupSettingType.
        StandIn.await(() -> GroupSettingType.isNotDisturb(group(groupId).getSetting()));

        // For the owner the quit row reads as closing the group.
        assertEquals(context.getString(R.string.group_setting_close_group), text(settings, R.id.txt_quit));
        settings.findViewById(R.id.txt_quit).performClick();
        // The dialog's right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        StandIn.await(settings::isFinishing);
        assertEquals(groupId, awaitNotice(amyClient, "group_dismiss").getJSONObject("info").getString("group_id"));
        // Dismissing also deletes the group from the local database.
        assertEquals(null, group(groupId));
    }

    @Test
    public void j41AMemberQuits() throws Exception {
        // Amy owns this group and me is a plain member.
        String groupId = createGroup(amy, me, bob);
        StandIn.Peer amyClient = standIn.peer(amy);
        GroupSettingActivity_ settings = openSettings(groupId);
        // The join-validation switch is hidden for a member who is not the owner.
        assertEquals(View.GONE, settings.findViewById(R.id.check_need_validate).getVisibility());
        assertEquals(context.getString(R.string.group_setting_quit_group), text(settings, R.id.txt_quit));
        settings.findViewById(R.id.txt_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        StandIn.await(settings::isFinishing);
        // The group_exit notice names the user who left.
        assertEquals(me.uid, awaitNotice(amyClient, "group_exit").getJSONObject("info").getString("user_id"));
        assertEquals(null, group(groupId));
    }

    @Test
    public void j41ChangeTheGroupsAvatar() throws Exception {
        String groupId = createGroup(me, amy, bob);
        StandIn.Peer amyClient = standIn.peer(amy);
        GroupSettingActivity_ settings = openSettings(groupId);
        // Tapping the avatar starts a picture picker whose result is fed back by hand.
        settings.findViewById(R.id.group_my_thumb).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // The picked picture only has to exist as a file with some bytes.
        File picture = File.createTempFile("picked", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The picker's result carries the file under pic_path, which makes the settings screen
        // start a crop.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pic_path", picture.getPath()));
        Intent crop = shadowOf(settings).getNextStartedActivity();
        // The crop's output goes where its Intent's EXTRA_OUTPUT points; the test writes that file
        // itself before returning the result.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), new byte[]{4, 5, 6});
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        String avatarUrl = JSON.parseObject(awaitNotice(amyClient, "group_update").getJSONObject("info")
                .getString("group")).getString("avatar_url");
        // The uploaded avatar is served by the StandIn server, so its url begins with the server's
        // base url.
        assertTrue(avatarUrl.startsWith(standIn.server.baseUrl()));
        // The local group ends up with the same url as the notice.
        StandIn.await(() -> avatarUrl.equals(group(groupId).getAvatarUrl()));
    }

    @Test
    public void j42AddAMember() throws Exception {
        String groupId = createGroup(me, amy, bob);
        StandIn.Peer catClient = standIn.peer(cat);
        GroupSettingActivity_ settings = openSettings(groupId);
        // With three members in cells 0 to 2, cell 3 is the "+" cell.
        gridCell(settings, 3).performClick();
        // The add screen's Intent is polled rather than read at once.
        GroupContactAddActivity_ add = awaitNextActivity(settings, GroupContactAddActivity_.class);
        shadowOf(Looper.getMainLooper()).idle();
        pick((AbsListView) add.findViewById(R.id.lstContcts), cat.uid);
        add.findViewById(R.id.relative_title_right).performClick();

        // The new member hears a group_create carrying the existing group's id.
        assertEquals(groupId, awaitNotice(catClient, "group_create").getJSONObject("info").getJSONObject("group")
                .getString("id"));
        StandIn.await(() -> memberIds(groupId).contains(cat.uid));
        // chat is the group chat openSettings left open; it shows the added-by-me notice with
        // Cat's name.
        StandIn.await(() -> chatRows(chat).contains(context.getString(R.string.group_add_contact_success_by_me, "Cat")));
    }

    @Test
    public void j43RemoveAMember() throws Exception {
        String groupId = createGroup(me, amy, bob);
        StandIn.Peer bobClient = standIn.peer(bob);
        GroupSettingActivity_ settings = openSettings(groupId);
        // Cell 4 is the "−" cell, present because me owns the group: members at 0 to 2, "+" at 3.
        gridCell(settings, 4).performClick();
        GroupContactRemoveActivity_ remove = next(settings, GroupContactRemoveActivity_.class);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView members = (AbsListView) remove.findViewById(R.id.lstContcts);
        // The remove list leaves out the owner and includes Bob.
        StandIn.await(() -> rowOf(members, me.uid) < 0 && rowOf(members, bob.uid) >= 0);
        pick(members, bob.uid);
        remove.findViewById(R.id.relative_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        StandIn.await(remove::isFinishing);
        assertEquals(groupId, awaitNotice(bobClient, "group_removeuser").getJSONObject("info").getString("group_id"));
        // Only Bob is gone; Amy is still a member.
        assertFalse(memberIds(groupId).contains(bob.uid));
        assertTrue(memberIds(groupId).contains(amy.uid));
    }

    @Test
    public void j44AllMembers() throws Exception {
        String groupId = createGroup(me, amy, bob);
        GroupSettingActivity_ settings = openSettings(groupId);
        // The more-members label shows the count 3 once the members are loaded.
        StandIn.await(() -> text(settings, R.id.tv_contacts_more).contains("3"));
        settings.findViewById(R.id.tv_contacts_more).performClick();
        GroupContactsActivity_ all = next(settings, GroupContactsActivity_.class);
        AbsListView members = (AbsListView) all.findViewById(R.id.lstContcts);
        StandIn.await(() -> rowOf(members, me.uid) >= 0 && rowOf(members, amy.uid) >= 0
                && rowOf(members, bob.uid) >= 0);
    }

    @Test
    public void j41RemovedMembersChatTitleOpensTheGroupsPage() throws Exception {
        // Amy owns the group, so her post can remove the app's user.
        String groupId = createGroup(amy, me, bob);
        // Logs the app in so the server's removal notice can reach it.
        StandIn.loginAppToRelay(context);
        // Notices that come while the app still fetches what was kept for it wait for its next login.
        StandIn.await(() -> !MainApp_.getInstance().isLoadingOfflineMsg());
        // Read before the removal; the entity is later put into the chat Intent.
        DuduGroup group = group(groupId);
        // Amy removes me through the server's HTTP API with her own session.
        standIn.post("/api/group/remove?groupId=" + groupId + "&member=" + me.uid, amy.session);
        StandIn.await(() -> !DBHandler_.getInstance_(context).isInGroup(group, me.uid));

        // The chat opens with the group entity read before the removal.
        Intent intent = MainActivity_.intent(context).from(groupId).fromEntity(group).chatType("group_chat").get();
        MainActivity_ chat = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        tap(chat.findViewById(R.id.txt_title_group));
        GroupInfoActivity_ page = next(chat, GroupInfoActivity_.class);
        // No longer a member, tapping the title opens the group info page offering a request to
        // join, not the settings.
        StandIn.await(() -> context.getString(R.string.grop_info_request_join).equals(text(page, R.id.group_action_layout)));
    }

    /** A group made on the server, and the app's contacts sync that brings it in. */
    private String createGroup(StandIn.User owner, StandIn.User... members) throws Exception {
        // Owner first, then members, comma-joined: owner amy with me and bob gives amy's uid, me's
        // uid, bob's uid.
        StringBuilder ids = new StringBuilder(owner.uid);
        for (StandIn.User member : members) {
            ids.append(',').append(member.uid);
        }
        // Empty description and avatar, validation off; the response's id is the new group's.
        String groupId = standIn.post("/api/group/create?member=" + ids + "&name=Trip&desc=&avatar_url="
                + "&enable_validate=no", owner.session).getString("id");
        sync(groupId);
        return groupId;
    }

    /** The contacts sync that sign-in makes: the friends, and the groups of mine. */
    private void sync(String groupId) throws Exception {
        // Runs the contacts fetch that sign-in makes; its results reach DBHandler_ later.
        ContactsActions_.getInstance_(context).loadContactsFromServer();
        // cat's contact marks the friend list as stored; with a groupId the group must be stored
        // too, and null skips that check.
        StandIn.await(() -> DBHandler_.getInstance_(context).getDuduContact(cat.uid) != null
                && (groupId == null || group(groupId) != null));
    }

    /** The main screen's contacts page, and its My groups entry. */
    private static MyGroupsActivity_ openMyGroups() {
        // A main screen with no extras; the two taps go to the contacts page and then My groups.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tap(main.findViewById(R.id.txt_contacts));
        tap(main.findViewById(R.id.txt_my_groups));
        return next(main, MyGroupsActivity_.class);
    }

    /** The group chat that openSettings opened, still open behind the settings screen. */
    private MainActivity_ chat;

    /** The group chat, and its title to the settings screen. */
    private GroupSettingActivity_ openSettings(String groupId) throws Exception {
        // The group must already be stored, as its entity goes into the chat Intent.
        DuduGroup group = group(groupId);
        Intent intent = MainActivity_.intent(context).from(groupId).fromEntity(group).chatType("group_chat").get();
        chat = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // Wait until the title shows the group's name before tapping it.
        StandIn.await(() -> texts(chat.findViewById(R.id.txt_title_group)).contains(group.getGroupName()));
        tap(chat.findViewById(R.id.txt_title_group));
        GroupSettingActivity_ settings = next(chat, GroupSettingActivity_.class);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** A cell of the members grid: the members first, then "+" and, for the owner, "−". */
    private static View gridCell(Activity settings, int position) throws Exception {
        GridView grid = settings.findViewById(R.id.gv_group_contact);
        // The adapter may fill later; wait until the cell exists, so position 3 needs at least 4
        // items.
        StandIn.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Expects the activity to have been started already and asserts its type; reading the Intent
     * takes it off the shadow's queue, so the next call sees the one after.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume on the built activity with that Intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T awaitNextActivity(Activity from, Class<T> type) throws Exception {
        Intent intent = awaitNext(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent awaitNext(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the Intent it found; each poll takes one
        // Intent off the queue.
        StandIn.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The clock of the last tap: the double-tap guard keeps its times across the tests of this class. */
    private static long tapClock;

    /** A tap after the double-tap guard's interval. */
    private static void tap(View view) {
        // Each tap is 5000 ms after the last one and never behind the real uptime: with the last
        // tap at 10000 and uptime 2000, the next is at 15000.
        tapClock = Math.max(tapClock, SystemClock.uptimeMillis()) + 5000;
        // The clock is set before the click, so the guard reads the new time.
        SystemClock.setCurrentTimeMillis(tapClock);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(AbsListView list, String uid) throws Exception {
        // Wait until the row shows, then look it up again since the adapter may have changed.
        StandIn.await(() -> rowOf(list, uid) >= 0);
        int row = rowOf(list, uid);
        // The row index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowOf(AbsListView list, String uid) {
        // The adapter is checked on every turn; with no adapter the result is -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Member lists hold DuduGroupContact and contact pickers hold DuduContact; both are
            // matched by the contact's uid.
            if (item instanceof DuduGroupContact) {
                item = ((DuduGroupContact) item).getContact();
            }
            if (item instanceof DuduContact && uid.equals(((DuduContact) item).getDuduUid())) {
                return i;
            }
        }
        return -1;
    }

    /** The next group notice of that type the peer hears from the server. */
    private static JSONObject awaitNotice(StandIn.Peer peer, String type) throws Exception {
        // Notices of other types are skipped; it returns only with one of the asked type.
        while (true) {
            // The notice's JSON is the third argument of the systemNotify event.
            JSONObject notice = JSON.parseObject((String) peer.await("systemNotify")[2]);
            if (type.equals(notice.getString("type"))) {
                return notice;
            }
        }
    }

    private DuduGroup group(String groupId) {
        // null when the group is not stored, as after a dismissal or a quit.
        return DBHandler_.getInstance_(context).getDuduGroup(groupId);
    }

    private List<String> memberIds(String groupId) {
        List<String> ids = new ArrayList<>();
        for (DuduGroupContact member : DBHandler_.getInstance_(context).getContactByGroupId(groupId, 0)) {
            ids.add(member.getContact().getDuduUid());
        }
        return ids;
    }

    /** The group chat's rows, each made and bound by the chat's adapter, as their texts. */
    private static List<String> chatRows(MainActivity_ chat) {
        List<String> rows = new ArrayList<>();
        for (View row : ChatScreens.bubbles(chat.findViewById(R.id.id_group_chat_view))) {
            rows.add(texts(row));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Every text shown inside the view. */
    private static String texts(View view) {
        // Recurses through the view tree; a TextView, EditText included, ends the recursion with
        // its own text.
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each child's text ends with a newline, so the texts of a row can be matched with
                // contains.
                all.append(texts(group.getChildAt(i))).append('\n');
            }
        }
        // A view that is neither a TextView nor a ViewGroup gives an empty string.
        return all.toString();
    }
}
