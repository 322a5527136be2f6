/*
 * Slides need a running call. The first tap, before any call, only shows the ppt_need_call toast
 * and starts no picker. After talkWithPeer the same tap opens a picker for result, and returning
 * one generated PNG starts a scene. The peer then gets a "call_scene_apply" notice and a status
 * command 20 with the same scene_id and a url. Text typed in the presentation and a line drawn on
 * its first slide must also reach the peer.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.view.BaseChatPresentationView;
import me.torrenor.mobileedu.handler.PaintHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidesInCallTest extends CallScreens {

    public SlidesInCallTest() {
        super("1380000026", false);
    }

    /** The slides button of the chat's editor ("more" panel). */
    private static void clickSlides(MainActivity_ activity) {
        activity.findViewById(R.id.id_single_chat_view).findViewById(R.id.more_item_start_ppt).performClick();
        // Idling runs the tap's posted work, so the toast or the started picker is there for the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File slide() throws Exception {
        File file = new File(context.getCacheDir(), "slide1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64x48 bitmap compressed to PNG at quality 100 gives the app a real image file in
            // the cache dir; each call overwrites it.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The slides, a comment (danmaku) typed over them and a line drawn on them reach the peer. */
    @Test
    public void j26SlidesStartedDuringACallReachThePeer() throws Exception {
        MainActivity_ activity = openChat("single_chat", peer.uid, R.id.txt_title_single, "Peer");
        clickSlides(activity);
        assertEquals(context.getString(R.string.ppt_need_call), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        talkWithPeer();
        // The clock moves on two seconds between the call's start and the next slides tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        clickSlides(activity);
        // The intent comes from the started-for-result record, so receiveResult answers that same
        // request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{slide().getPath()}));

        JSONObject scene = peerNotice();
        assertEquals("call_scene_apply", scene.getString("type"));
        assertEquals(me.uid, scene.getJSONObject("info").getString("sponsor"));
        // Status command 20 carries the shown page; its scene_id must equal the one in the notice.
        JSONObject page = peerStatusCommand(20);
        assertEquals(scene.getJSONObject("info").getString("scene_id"), page.getString("scene_id"));
        assertNotNull(page.getString("url"));

        View presentation = activity.findViewById(R.id.btn_show_keyboard);
        // Walks up from the first keyboard button found to its BaseChatPresentationView, so later
        // lookups search only the presentation; if that button sits outside one, the walk reaches
        // the root and fails.
        while (!(presentation instanceof BaseChatPresentationView)) {
            presentation = (View) presentation.getParent();
        }
        presentation.findViewById(R.id.btn_show_keyboard).performClick();
        ((TextView) presentation.findViewById(R.id.edit_chat)).setText("nice slide");
        presentation.findViewById(R.id.btn_chat_send).performClick();
        // Element 4 of the peer's "textMessageReceived" arguments is the message text.
        assertEquals("nice slide", peerClient.await("textMessageReceived")[4]);

        presentation.findViewById(R.id.btn_more_items).performClick();
        ViewGroup slide = (ViewGroup) ((ViewGroup) presentation.findViewById(R.id.pager_img)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A press at (10,10) and a release at (30,20) 50 ms later make one stroke on the pager's
        // first page.
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, 20, 0));
        // Call data is skipped until one has COMMAND_DRAW in byte 1; its byte 0 must then be
        // COMMAND_VERSION.
        byte[] line = peerForwardData(data -> data.length > 1 && data[1] == PaintHandler.COMMAND_DRAW);
        assertEquals(PaintHandler.COMMAND_VERSION, line[0]);
    }
}
