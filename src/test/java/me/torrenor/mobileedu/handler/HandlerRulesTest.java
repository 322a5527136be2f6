package me.torrenor.mobileedu.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

import me.torrenor.mobileedu.AlarmBroadcastReceiver_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The rules of the shared handlers that the jobs rest on: the signed-in session, the missed-call
 * summary and launcher badge, the local paths of media, the tag of a user in a notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Missed calls while the app was started from the background: the badge follows the unread
     * sum at once (a Vivo launcher here), and the next alarm posts one summary with the number of
     * missed calls; later alarms post nothing until another call is missed. The notification
     * and the alarm receiver need the real application.
     */
    @Test
    @Config(application = MainApp_.class)
    public void j62MissedCallsGiveTheBadgeAndOneSummaryAtTheNextAlarm() {
        ShadowBuild.setManufacturer("vivo");
        new UserInfoSP_(context).uid().put("me");
        DBHandler_ db = DBHandler_.getInstance_(context);
        MissCallNotificationHandler_ missCalls = MissCallNotificationHandler_.getInstance_(context);
        for (String room : new String[]{"room-1", "room-2"}) {
            // as AbstractStateHandler.addCallMessage does for a call launched from the background
            DuduMessage call = new DuduMessage().setMsgUUID(room).setSendTime(System.currentTimeMillis())
                    .setMsgId(room.hashCode()).setConversationType(ConversationType.USER).setMsgStatus(3)
                    .setMsgType("video_call").setMsgRaw("{\"missed\":1}").setSender("peer")
                    .setConversationId("peer").setRoomId(room);
            db.addDuduMessage(call, 0);
            db.unReadSumPlus("peer", 1, "video_call");
            missCalls.triggerMissCallNotification();
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", badge.getAction());
        assertEquals(2, badge.getIntExtra("notificationNum", -1));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new AlarmBroadcastReceiver_().onReceive(context, new Intent());
        Notification summary = shadowOf(manager).getNotification(10116);
        assertEquals("2 missed calls", shadowOf(summary).getContentText().toString());

        manager.cancelAll();
        new AlarmBroadcastReceiver_().onReceive(context, new Intent());
        assertNull(shadowOf(manager).getNotification(10116));
    }

    /**
     * A downloaded or uploaded file is found again by its url alone: the same url always gives the
     * same path in its cache folder, with the extension of the url's path (query left out).
     */
    @Test
    public void j14MediaOfAUrlHasOneLocalPath() {
        FileHandler_ files = FileHandler_.getInstance_(context);
        String url = "http://files.example/a/voice.amr?time_interval={5}";
        String path = files.getLocalAudioFilePath(url);
        assertEquals(path, FileHandler_.getInstance_(context).getLocalAudioFilePath(url));
        assertTrue(path.startsWith(files.getCacheDirByType(IFileHandler.CacheDir.AUDIO)));
        assertTrue(path.endsWith(".amr"));
        assertTrue(new File(path).getParentFile().isDirectory());
        assertNotEquals(path, files.getLocalAudioFilePath("http://files.example/a/other.amr"));
        assertTrue(files.getLocalVideoFilePath("http://files.example/v/clip").endsWith(".mp4"));
    }

    /**
     * A notice about a user carries the tag that the chat view turns into a tappable name: in
     * place of the name, or in front when the text does not name the user.
     */
    @Test
    public void j42NoticeTagsTheUserForTheChatView() {
        StringHandler_ strings = StringHandler_.getInstance_(context);
        DuduContact bob = new DuduContact();
        bob.setDuduUid("42");
        bob.setDuduNickname("Bob");
        assertEquals("Hi <uid=42,name=Bob> joined", strings.encodeUserInfoForDesc("Hi Bob joined", bob));
        assertEquals("<uid=42,name=Bob>joined", strings.encodeUserInfoForDesc("joined", bob));
    }
}
