/*
 * Follows a picture shared in from another app. An ACTION_SEND Intent with a file URI goes to
 * ThirdPartyRequestActivity_, which must start SelectContactsActivity_. Picking the friend there
 * and pressing the title bar's button must bring an image message, with a server URL, to the
 * friend's client. The friend is loaded into DBHandler_ first so the list can show it. Halfway
 * through, a second friend is added to check that the open list picks it up on the local
 * contact_refresh_all broadcast. rowOf idles the main looper before each search, so every poll
 * sees work the list has posted.
 */
package me.torrenor.mobileedu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.activity.SelectContactsActivity_;
import me.torrenor.mobileedu.activity.ThirdPartyRequestActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J55: a picture shared in from another app, sent to a contact picked in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareInTest extends StandInTest {

    @Test
    public void j55PictureSharedInReachesTheChat() throws Exception {
        StandIn.User me = standIn.register("13800001651", "Me");
        StandIn.User friend = standIn.register("13800001652", "Friend");
        standIn.befriend(me, friend);
        standIn.signInApp(context, me);
        ContactsActions_.getInstance_(context).loadContactsFromServer();
        // The contacts load finishes off the test thread, so the friend's row in the database is
        // polled before any screen opens.
        StandIn.await(() -> DBHandler_.getInstance_(context).getDuduContact(friend.uid) != null);
        StandIn.loginAppToRelay(context);
        StandIn.Peer peer = standIn.peer(friend);
        File picture = new File(context.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300 by 200 PNG in the cache directory, shared below as a file URI.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        Activity router = Robolectric.buildActivity(ThirdPartyRequestActivity_.class, share).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(SelectContactsActivity_.class.getName(), next.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(SelectContactsActivity_.class, next).setup().get();
        ListView list = select.findViewById(R.id.lstContcts);
        // A one-element array, because the await lambda can assign only through an effectively
        // final reference.
        int[] row = {-1};
        StandIn.await(() -> (row[0] = rowOf(list, friend.uid)) >= 0);
        // A friend stored (from the relay's notice) while the list shows appears on the contact refresh.
        StandIn.User second = standIn.register("13800001653", "Second");
        standIn.befriend(me, second);
        // The second friend has to be stored and marked a valid friend before the refresh
        // broadcast, or the list would have nothing new to show.
        StandIn.await(() -> {
            DuduContact stored = DBHandler_.getInstance_(context).getDuduContact(second.uid);
            return stored != null && stored.isValidDuduFriend();
        });
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_contact_refresh_all"));
        StandIn.await(() -> rowOf(list, second.uid) >= 0);
        // Looked up again, because adding the second contact can move the first friend's row.
        row[0] = rowOf(list, friend.uid);
        // The row's own view, position and ID are passed to performItemClick, as a real tap would
        // pass them.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        // the title bar's own button: the title bar comes before the pager, whose pages hold views of the same id
        select.findViewById(R.id.relative_title_right).performClick();

        Object[] image = peer.await("imageMessageReceived");
        // The test expects the sender's uid at index 2 of the received event and a URL on the
        // server's base at index 4.
        assertEquals(me.uid, image[2]);
        assertTrue(String.valueOf(image[4]).startsWith(standIn.server.baseUrl()));
    }

    /**
     * Matches adapter items by DuduContact uid. Gives -1 while the adapter is still null or no row
     * matches, which StandIn.await treats as "not yet".
     */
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
}
