package me.torrenor.mobileedu.activity.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TmpChatViewsScratchTest {

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(java.util.concurrent.Executors.newScheduledThreadPool(4));
    }

    private void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }
    }

    @Test
    public void mainScreenAndChat() throws Exception {
        MainApp_ app = (MainApp_) RuntimeEnvironment.getApplication();
        new UserInfoSP_(app).edit().uid().put("me").nickname().put("Me").apply();
        app.isLogout = false;
        DuduContact c = new DuduContact();
        c.setDuduUid("u1");
        c.setDuduNickname("Alice");
        c.setPersonType(ContactType.NORMAL);
        c.setUser("me");
        DBHandler_.getInstance_(app).addDuduContact(c);

        ActivityController<MainActivity_> ctl = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = ctl.get();
        idle();
        View clv = main.findViewById(R.id.id_conversation_list_view);
        assertTrue(clv instanceof ConversationListView_);
        SingleChatView scv = (SingleChatView) main.findViewById(R.id.id_single_chat_view);
        assertNotNull(scv);
        main.enterChat("single_chat", "u1", c, true);
        idle();
        System.out.println("conversation: " + scv.getConversationId() + " entered " + scv.isEntered());
        assertEquals("u1", scv.getConversationId());
        EditText et = scv.getSendEditorView().getEditText();
        et.setText("hello");
        scv.getSendEditorView().findViewById(R.id.btn_chat_send).performClick();
        try { idle(); } catch (Throwable t) { System.out.println("IDLE FAIL " + t); }
        System.out.println("messages: " + scv.getShowingMessages().size());
        assertEquals(1, scv.getShowingMessages().size());
        scv.exit(true);
        try { idle(); } catch (Throwable t) { System.out.println("IDLE FAIL2 " + t); }
        GroupChatView gcv = (GroupChatView) main.findViewById(R.id.id_group_chat_view);
        assertNotNull(gcv);
        ShareMoreView smv = ShareMoreView_.build(main);
        assertNotNull(smv);
        AudioRecordView arv = AudioRecordView_.build(main);
        VideoRecorderView vrv = VideoRecorderView_.build(main);
        CostumeLiveResponseView_.build(main);
        HuaweiStartUpView_.build(main);
        HuaweiPermissionView_.build(main);
        SamSungPermissionView_.build(main);
        SearchFriendView_.build(main);
        GroupContactsView_.build(main);
        SingleChatPresentationView_.build(main);
        GroupChatPresentationView_.build(main);
        AbstractCallingView_.build(main);
        LiveChatPreview_.getInstance_(main);
        LivePreview_.getInstance_(main);
        BaseGroupVideoPreview_.getInstance_(main);
        ctl.pause().stop().destroy();
    }
}
