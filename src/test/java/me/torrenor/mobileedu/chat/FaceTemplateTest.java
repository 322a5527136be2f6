/*
 * Walks the chain of screens that builds a face template from a picked photo, starting at the
 * recorder panel of a chat opened after a hello. Robolectric starts no activity by itself, so each
 * step takes the intent the last screen started, builds that activity from it, and hands the
 * result back with receiveResult. The order runs take-picture, album pick, crop, template edit,
 * then back to the take screen and the chat. The test ends when the panel's face list holds one
 * template with its selection border showing.
 */
package me.torrenor.mobileedu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.FaceTemplateEditActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.TakeEmojiPictureActivity_;
import me.torrenor.mobileedu.views.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The personal face template, made from a picked photo from the recorder panel of a single chat. */
@RunWith(RobolectricTestRunner.class)
public class FaceTemplateTest {

    private ChatScreens screens;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        screens = new ChatScreens("1380000126");
        // Each test begins in a single chat that already holds a hello.
        main = screens.openChatAfterHello();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void j16FaceTemplateMadeFromAPickedPhoto() throws Exception {
        // The audio button opens the recorder panel; its face-template button starts the
        // take-picture screen.
        ChatScreens.editor(main).findViewById(R.id.btn_chat_audio).performClick();
        ChatScreens.idle(1);
        ChatScreens.recorder(main).findViewById(R.id.id_pick_face_template).performClick();
        Intent takeIntent = shadowOf(main).getNextStartedActivity();
        TakeEmojiPictureActivity_ take = Robolectric.buildActivity(TakeEmojiPictureActivity_.class, takeIntent).setup().get();

        take.findViewById(R.id.album).performClick();
        Intent pick = shadowOf(take).getNextStartedActivity();
        // The album picker's reply is an OK result carrying the photo path under pic_path, after
        // which the take screen starts the crop screen.
        shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pic_path", photo()));
        Intent cropIntent = shadowOf(take).getNextStartedActivity();
        // Only created, not resumed; whatever result the crop screen holds by then is handed back
        // to the take screen.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadowOf(take).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent editIntent = shadowOf(take).getNextStartedActivity();
        FaceTemplateEditActivity_ edit = Robolectric.buildActivity(FaceTemplateEditActivity_.class, editIntent).setup().get();
        // Saves the template. The await idles the main looper on each poll, so posted work keeps
        // running until the edit screen finishes.
        edit.findViewById(R.id.txt_title_right).performClick();
        StandIn.await(() -> {
            ChatScreens.idle(0);
            return edit.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit screen's OK goes to the take screen, which must then finish; its result code is
        // passed on to the chat.
        shadowOf(take).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(take.isFinishing());
        shadowOf(main).receiveResult(takeIntent, shadowOf(take).getResultCode(), null);

        // the panel's face bar lists the new template, chosen for the next face video
        RecyclerView avatars = ChatScreens.recorder(main).findViewById(R.id.id_face_avatar_list);
        // Polls with idling until the face bar's adapter holds exactly the one new template.
        StandIn.await(() -> {
            ChatScreens.idle(0);
            return avatars.getAdapter().getItemCount() == 1;
        });
        View template = ChatScreens.items(avatars).get(0);
        // A visible border marks the new template as the one chosen.
        assertEquals(View.VISIBLE, template.findViewById(R.id.id_face_avatar_border).getVisibility());
    }

    private String photo() throws Exception {
        // Writes a plain 120 by 160 bitmap as a quality-90 JPEG named face.jpg in the cache
        // directory; the returned path goes into the pick result.
        File file = new File(screens.context.getCacheDir(), "face.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
