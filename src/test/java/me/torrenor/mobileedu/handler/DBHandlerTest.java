/*
 * Checks DBHandler_ on a fresh database for each test. setUp stores "me" as the signed-in uid
 * before getting the handler, and tearDown releases the ORMLite helper and clears the singleton
 * field so the next getInstance_ builds a new handler. The helpers build contacts and received
 * text messages, and receive stores messages as one offline batch. One test covers group members,
 * their order and removal; the other covers a message delivered twice.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.torrenor.mobileedu.MainApp_;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The data layer through DBHandler_ as the app gets it, on the real DatabaseHelper (a fresh
 * database per test). The signed-in user is "me".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp_.class)
public class DBHandlerTest {

    private DBHandler db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The uid is stored before the handler is first obtained in this test.
        new UserInfoSP_(context).edit().uid().put("me").apply();
        db = DBHandler_.getInstance_(context);
    }

    /**
     * DBHandler_ is a process singleton holding the open database; each test gets a new one.
     */
    @After
    public void tearDown() throws Exception {
        // Releasing the helper closes the database; clearing instance_ by reflection makes the
        // next getInstance_ build a new handler.
        OpenHelperManager.releaseHelper();
        Field instance = DBHandler_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The account is the lower-cased nickname and the mobile is "555" plus the uid, so u1 with
     * Alice gives alice and 555u1.
     */
    private static DuduContact contact(String uid, String nickname, ContactType type, int setting) {
        DuduContact contact = new DuduContact();
        contact.setDuduUid(uid);
        contact.setDuduNickname(nickname);
        contact.setAccount(nickname.toLowerCase());
        contact.setMobile("555" + uid);
        contact.setPersonType(type);
        contact.setSetting(setting);
        return contact;
    }

    private static DuduMessage received(String from, long msgId, String text) {
        // UUID and send time come from msgId, so 7 gives uuid-7 sent at 7000; the conversation id
        // is the sender.
        return new DuduMessage().setMsgUUID("uuid-" + msgId).setMsgId(msgId).setMsgType("text")
                .setSender(from).setConversationId(from).setConversationType(ConversationType.USER)
                .setMsgRaw(text).setSendTime(1000L * msgId).setMsgStatus(3).setNickname(from);
    }

    /**
     * Offline messages as ConversationActions stores them: one batch, each raising the unread
     * count of its conversation.
     */
    private void receive(DuduMessage... messages) {
        // One setting of 0 per message, in the same order as the messages.
        List<Integer> settings = new ArrayList<>();
        for (DuduMessage ignored : messages) {
            settings.add(0);
        }
        // The messages are copied into an ArrayList; true marks the batch as raising unread
        // counts.
        db.batchAddDuduMessages(new ArrayList<>(Arrays.asList(messages)), settings, true);
    }

    @Test
    public void j44GroupMembersAreListedCreatorFirst() {
        DuduGroup group = new DuduGroup();
        group.setGroupId("g1");
        group.setGroupName("Class 1");
        group.setGroupCreator("me");
        // me is listed second here, so its first place in the listing comes from the ordering and
        // not from the order of insertion.
        DuduContact[] members = {contact("u1", "Alice", ContactType.GROUP, 0),
                contact("me", "Me", ContactType.GROUP, 0), contact("u3", "Carol", ContactType.GROUP, 0)};
        db.addDuduGroup(group, members);

        assertEquals("Class 1", db.getDuduGroup("g1").getGroupName());
        assertEquals(1, db.getDuduGroups().size());
        List<DuduGroupContact> listed = db.getContactByGroupId("g1", 0);
        assertEquals(3, listed.size());
        assertEquals("me", listed.get(0).getContact().getDuduUid());
        assertTrue(db.isInGroup(group, "u3"));
        // u3 belongs to this one group only.
        assertEquals(Arrays.asList("g1"), db.getContactDuduGroupIds("u3"));

        // After removal the count drops from 3 to 2 and no membership row for u3 is left.
        db.removeContactFromGroup("g1", "u3");
        assertEquals(2, db.getContactsCountByGroupId("g1"));
        assertFalse(db.isInGroup(group, "u3"));
        assertNull(db.getGroupContact("g1", "u3"));
    }

    @Test
    public void j11AMessageDeliveredTwiceIsStoredOnce() {
        db.addDuduContact(contact("u1", "Alice", ContactType.NORMAL, 0));
        receive(received("u1", 7, "hello"));

        // Adding the same msgId again returns -1.
        assertEquals(-1, db.addDuduMessage(received("u1", 7, "hello"), 0));
        // A repeated offline batch also leaves a single copy.
        receive(received("u1", 7, "hello"));

        assertEquals(1, db.getDuduMessages("u1", Integer.MAX_VALUE, 10).size());
        // The unread count stays 1: neither repeat raised it.
        assertEquals(1, db.getDuduConversation("u1").getUnreadCount());
        assertNotNull(db.getDuduMessageByMsgUUID("uuid-7"));
    }
}
