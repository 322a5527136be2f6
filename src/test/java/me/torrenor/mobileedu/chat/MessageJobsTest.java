/*
 * Exercises photos, voice, short videos and the long-press menus inside a single chat, with each
 * test starting in a chat that already shows one hello bubble. Actions go through the real views,
 * and their effect is checked on the peer's IM client, awaited by callback name with its argument
 * array, and on the chat's bubbles, the clipboard or a toast. sendVideo and openRecorder hold the
 * steps several tests share: open the recorder panel from the editor, record, and wait for the
 * peer's videoMessageReceived.
 */
package me.torrenor.mobileedu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.view.SingleChatView;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photos, voice, videos and the bubbles' menus in a single chat; the other side a second IM client. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private ChatScreens screens;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        screens = new ChatScreens("1380000122");
        main = screens.openChatAfterHello();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void j13TwoPhotosSentAndShown() throws Exception {
        // The image button starts a picker. Its OK result, with both paths under all_path, makes
        // the chat send two photos.
        ChatScreens.editor(main).findViewById(R.id.btn_chat_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        String[] photos = {photo("a.jpg"), photo("b.jpg")};
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", photos));
        // One callback per photo, so the peer must receive two.
        screens.peer.await("imageMessageReceived");
        screens.peer.await("imageMessageReceived");
        // The hello plus the two photos.
        StandIn.await(() -> ChatScreens.bubbles(ChatScreens.chatView(main)).size() == 3);
        SingleChatView chat = (SingleChatView) ChatScreens.chatView(main);
        // Every picurl message must reach status 1 before the bubbles are inspected; messages of
        // other types pass.
        StandIn.await(() -> chat.getShowingMessages().stream().allMatch(m -> !"picurl".equals(m.getMsgType()) || m.getMsgStatus() == 1));
        // Bubbles 1 and 2 are the photos: neither the upload overlay nor the tip may be shown on
        // them.
        for (View photo : ChatScreens.bubbles(chat).subList(1, 3)) {
            assertFalse(shown(photo.findViewById(R.id.linear_upload)) || shown(photo.findViewById(R.id.txt_tip)));
        }
    }

    /** Visible, and so is each view it lies in. */
    private static boolean shown(View view) {
        // Climbs the parents until one is not a View, the top of the tree. A visible view under a
        // GONE parent therefore counts as hidden.
        return view.getVisibility() == View.VISIBLE && (!(view.getParent() instanceof View) || shown((View) view.getParent()));
    }

    @Test
    public void j17CopyForwardAndDeleteFromTheMenu() throws Exception {
        StandIn.User third = screens.standIn.register("13800001223", "Third");
        screens.known(third);
        StandIn.Peer thirdClient = screens.standIn.peer(third);
        View hello = ChatScreens.bubbles(ChatScreens.chatView(main)).get(0);

        // Menu item 0 copies the text to the clipboard.
        hello.findViewById(R.id.txt_content).performLongClick();
        ChatScreens.pickInListDialog(0);
        ClipboardManager clipboard = (ClipboardManager) screens.context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        hello.findViewById(R.id.txt_content).performLongClick();
        // Item 1 forwards: it starts a contact picker, and the picker's result returns both the
        // chosen contact and the message the picker was given.
        ChatScreens.pickInListDialog(1);
        Intent select = shadowOf(main).getNextStartedActivity();
        ArrayList<BaseContact> chosen = new ArrayList<>();
        chosen.add(DBHandler_.getInstance_(screens.context).getDuduContact(third.uid));
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selected_contacts", chosen)
                .putExtra("message", select.getSerializableExtra("message")));
        assertEquals("hello", thirdClient.await("textMessageReceived")[4]);

        hello.findViewById(R.id.txt_content).performLongClick();
        // Item 2 deletes the bubble.
        ChatScreens.pickInListDialog(2);
        StandIn.await(() -> ChatScreens.bubbles(ChatScreens.chatView(main)).isEmpty());

        // Back on the list and into Peer's chat again: the deleted message must stay gone.
        ChatScreens.chatView(main).findViewById(R.id.txt_icon_back).performClick();
        ChatScreens.idle(2);
        List<List<String>> rows = ChatScreens.rows(main);
        ChatScreens.tapRow(main, rows.indexOf(rows.stream().filter(row -> row.contains("Peer")).findFirst().get()));
        assertTrue(ChatScreens.bubbles(ChatScreens.chatView(main)).isEmpty());
    }

    @Test
    public void j14VoiceRecordedSentAndPlayedShortPressRefused() throws Exception {
        openRecorder();
        View record = ChatScreens.recorder(main).getAudioRecordView().findViewById(R.id.id_audio_record_bt);
        // A press released at once is too short, so the recorder must show the long-press tip.
        ChatScreens.press(record, MotionEvent.ACTION_DOWN);
        ChatScreens.press(record, MotionEvent.ACTION_UP);
        assertTrue(ChatScreens.texts(ChatScreens.recorder(main)).contains(screens.context.getString(R.string.tips_audio_need_long_press)));

        ChatScreens.idle(2);
        // A held press records and sends a voice message. Tapping the second bubble then starts
        // playback.
        ChatScreens.hold(record);
        screens.peer.await("audioMessageReceived");
        StandIn.await(() -> ChatScreens.bubbles(ChatScreens.chatView(main)).size() == 2);
        ChatScreens.bubbles(ChatScreens.chatView(main)).get(1).findViewById(R.id.rl_audio).performClick();
        StandIn.await(() -> AudioMessagePlayUtils_.getInstance_(screens.context).isPlaying());
    }

    @Test
    public void j15ShortVideoSentAndReceived() throws Exception {
        Object[] video = sendVideo();
        // Argument 4 is the video body as JSON, whose audio_url must be an http address of an .aac
        // file; argument 6 must be an .mp4 address.
        String audioUrl = JSON.parseObject((String) video[4]).getString("audio_url");
        assertTrue(audioUrl, audioUrl.startsWith("http") && audioUrl.endsWith(".aac"));
        assertTrue(((String) video[6]).endsWith(".mp4"));
    }

    @Test
    public void j18VideoShareMenuToItsFirstTarget() throws Exception {
        sendVideo();
        SingleChatView chat = (SingleChatView) ChatScreens.chatView(main);
        // Waits for the sent video, the second message, to reach status 1 before its menu is used.
        StandIn.await(() -> chat.getShowingMessages().size() == 2 && chat.getShowingMessages().get(1).getMsgStatus() == 1);
        ChatScreens.bubbles(chat).get(1).findViewById(R.id.glview_video).performLongClick();
        // Item 0 opens the share dialog.
        ChatScreens.pickInListDialog(0);
        StandIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_more) != null);
        View first = ChatScreens.items(ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_more)).get(0);
        first.findViewById(R.id.img_share_app).performClick();
        ChatScreens.idle(1);
        // on a phone with none of the share apps, the first target copies the video's share link
        ClipboardManager clipboard = (ClipboardManager) screens.context.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(screens.standIn.server.baseUrl() + "/share/"));
        assertEquals(screens.context.getString(R.string.tips_copylinks_success), ShadowToast.getTextOfLatestToast());
    }

    /** Records a short video in the recorder's video tab; the peer's receipt of it. */
    private Object[] sendVideo() throws Exception {
        openRecorder();
        ChatScreens.recordVideo(main);
        return screens.peer.await("videoMessageReceived");
    }

    private void openRecorder() {
        // The editor's audio button opens the recorder panel.
        ChatScreens.editor(main).findViewById(R.id.btn_chat_audio).performClick();
        ChatScreens.idle(1);
    }

    private String photo(String name) throws Exception {
        // Writes a plain 40 by 30 JPEG under the given name in the cache directory; the returned
        // path goes into the picker's result.
        File file = new File(screens.context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
