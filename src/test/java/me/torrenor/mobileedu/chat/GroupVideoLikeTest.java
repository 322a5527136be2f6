/*
 * Liking a short video in a group chat must send the group an @mention of the video's sender plus
 * the praise emoji, then disable the like button. A group holding the signed-in user is created on
 * the StandIn server under the other user's session. Once the app's database has that group, the
 * peer posts a video there and a MainActivity_ opened into the group chat shows it.
 */
package me.torrenor.mobileedu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.handwin.im.ImClient;

import java.util.Objects;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.handler.DBHandler_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A like in a group chat; the other member a second IM client. A class (a JVM) of its own: the app's statics. */
@RunWith(RobolectricTestRunner.class)
public class GroupVideoLikeTest {

    private ChatScreens screens;

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void j20LikeShortVideoInGroupChat() throws Exception {
        screens = new ChatScreens("1380000220");
        String groupId = screens.standIn.post("/api/group/create?name=Class&member=" + screens.self.uid,
                screens.other.session).getString("id");
        screens.openMain();
        // The group must be stored locally before the chat is opened on it.
        StandIn.await(() -> DBHandler_.getInstance_(screens.context).getDuduGroup(groupId) != null);
        String files = screens.standIn.server.baseUrl() + "/file/";
        screens.peer.client.sendMessage(groupId, "video",
                ImClient.videoBody("{\"duration\":2000}", files + "snap.jpg", files + "clip.mp4"), "v-1", 0);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(screens.context).from(groupId).chatType("group_chat").get()).setup().get();
        View chat = main.findViewById(R.id.id_group_chat_view);
        // A one-slot array, because the lambda cannot assign a local; the await keeps the first
        // bubble that has a like button.
        View[] like = new View[1];
        StandIn.await(() -> (like[0] = ChatScreens.bubbles(chat).stream().<View>map(bubble -> bubble.findViewById(R.id.btn_like))
                .filter(Objects::nonNull).findFirst().orElse(null)) != null);

        like[0].performClick();
        Object[] text = screens.peer.await("textMessageReceived");
        // Argument 3 is the target, the group; argument 4 the text, made of the sender's at-tag
        // and the emoji.
        assertEquals(groupId, text[3]);
        assertEquals("<at name=\"Peer\" alt=\"@Peer\" id=\"" + screens.other.uid + "\" /> "
                + screens.context.getString(R.string.emoji_praise), text[4]);
        assertEquals(1, text[7]);
        assertFalse(like[0].isEnabled());
    }
}
