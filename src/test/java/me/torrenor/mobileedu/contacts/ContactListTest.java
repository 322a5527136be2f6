package me.torrenor.mobileedu.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.activity.LanguageSelectActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.MyGroupsActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.net.NetHandler_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J27: the main screen's contacts page, a chat opened from it, and the page's other entries. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User friend;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13800002701", "Me");
        friend = standIn.register("13800002702", "Friend");
        standIn.post("/api/contact/addFriend?id=" + friend.uid, me.session);
        standIn.post("/api/friend/accept?user=" + me.uid, friend.session);
        standIn.signInApp(context, me);
        // Sign-in hands the session to the REST client, then makes the first contacts sync.
        NetHandler_.getInstance_(context).init(me.session, "86");
        ContactsActions_.getInstance_(context).loadContactsFromServer();
        StandIn.await(() -> DBHandler_.getInstance_(context).getDuduContact(friend.uid) != null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j27ContactListOpensChat() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.txt_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_view_contacts).getVisibility());

        ListView list = main.findViewById(R.id.lstContcts);
        StandIn.await(() -> rowOf(list, friend.uid) >= 0);
        int row = rowOf(list, friend.uid);
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);
        list.performItemClick(list.getAdapter().getView(row, null, list), row + list.getHeaderViewsCount(), row);

        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), chat.getComponent().getClassName());
        MainActivity_ chatScreen = Robolectric.buildActivity(MainActivity_.class, chat).setup().get();
        StandIn.await(() -> "Friend".equals(text(chatScreen, R.id.txt_title_single)));
    }

    @Test
    public void j40j48ContactsPageOpensMyGroupsAndLanguage() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.txt_my_groups).performClick();
        assertEquals(MyGroupsActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.txt_multi_language).performClick();
        assertEquals(LanguageSelectActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static int rowOf(ListView list, String uid) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DuduContact && uid.equals(((DuduContact) item).getDuduUid())) {
                return i;
            }
        }
        return -1;
    }

    private static String text(MainActivity_ activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
