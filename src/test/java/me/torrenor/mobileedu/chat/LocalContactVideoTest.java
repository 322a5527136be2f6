/*
 * Sends a short video to a phone contact with no account and checks that sharing it offers a text
 * message carrying a link. The phone contact is installed before the fixture is built, and the
 * local-contacts screen then lists it. Tapping it starts a chat, whose intent is replayed into a
 * new MainActivity_ that shows the recorder panel. After recording, the first share target must
 * start an SMS compose intent whose body holds the StandIn server's share URL, while the chat
 * shows the single video bubble.
 */
package me.torrenor.mobileedu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.LocalContactsActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.contacts.PhoneContacts;
import me.torrenor.mobileedu.database.entity.LocalContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A video to a phone contact who is no user, shared by its link. A class (a JVM) of its own: the app's statics. */
@RunWith(RobolectricTestRunner.class)
public class LocalContactVideoTest {

    private ChatScreens screens;

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void j19VideoToPhoneContactSharedByLink() throws Exception {
        // Installed first, so the contacts screen finds this name and number entry when it loads.
        PhoneContacts.install(new String[]{"Aunt May", "13900001901"});
        screens = new ChatScreens("1380000119");
        LocalContactsActivity_ local = Robolectric.buildActivity(LocalContactsActivity_.class).setup().get();
        ListView list = (ListView) local.findViewById(R.id.lst_invite_friend);
        StandIn.await(() -> {
            ChatScreens.idle(0);
            // Waits until the row at position 1 is a LocalContact, the row that is tapped next.
            return list.getAdapter().getCount() > 1 && list.getAdapter().getItem(1) instanceof LocalContact;
        });
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent[] chat = new Intent[1];
        // A one-slot holder, so the polling lambda can keep the chat intent it finds.
        StandIn.await(() -> (chat[0] = shadowOf(local).getNextStartedActivity()) != null);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, chat[0]).setup().get();
        ChatScreens.idle(2);
        StandIn.await(() -> ChatScreens.recorder(main) != null && ChatScreens.recorder(main).isShown());

        ChatScreens.recordVideo(main);
        StandIn.await(() -> {
            ChatScreens.idle(0);
            return main.findViewById(R.id.rv_share_more) != null;
        });
        View first = ChatScreens.items(main.findViewById(R.id.rv_share_more)).get(0);
        first.findViewById(R.id.img_share_app).performClick();
        Intent[] sms = new Intent[1];
        StandIn.await(() -> {
            ChatScreens.idle(1);
            return (sms[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        // the first target: a text message with the video's share link
        assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
        String text = sms[0].getStringExtra("sms_body");
        assertTrue(text, text.contains(screens.standIn.server.baseUrl() + "/share/"));
        assertEquals(1, ChatScreens.bubbles(ChatScreens.chatView(main)).size());
    }
}
