/*
 * Exercises the profile screens reached through the main screen's settings, end to end against
 * standIn. Each test builds one activity at a time with Robolectric, reads the Intent it started
 * from its shadow, and builds the next screen from that Intent; results are handed back by hand
 * with receiveResult. Server state is checked by fetching the user with the other account's
 * session through standIn.call, and anything that arrives later (toasts, tip text, server fields)
 * is polled with StandIn.await. setUp registers two users and signs the app in as the first; open
 * and texts are shared helpers for navigating and for collecting a list row's text.
 */
package me.torrenor.mobileedu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.AboutActivity_;
import me.torrenor.mobileedu.activity.AdvanceSetting;
import me.torrenor.mobileedu.activity.ChangeIdActivity_;
import me.torrenor.mobileedu.activity.LanguageSelectActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.SetUserInfoActivity_;
import me.torrenor.mobileedu.activity.SettingActivity_;
import me.torrenor.mobileedu.activity.WebViewActivity_;
import me.torrenor.mobileedu.views.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The profile jobs from the main screen's settings: avatar, nickname and gender, the ID, the language. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandInTest {

    /**
     * The account the app is signed in as; other supplies a second session for reading me as the
     * server shows it to others, and an account ID that is already taken.
     */
    private StandIn.User me;
    private StandIn.User other;

    @Before
    public void setUp() throws Exception {
        me = standIn.register("13800001601", "Me");
        other = standIn.register("13800001602", "Other");
        standIn.signInApp(context, me);
    }

    /** Opens the settings from the main screen, and from there the screen the clicked row starts (row 0: none). */
    private <T extends Activity> T open(Class<T> cls, int row) {
        // A fresh main screen on each call. The settings screen is built from the Intent the real
        // button click started, so it gets whatever that click put in it.
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.button_setting).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the work the settings screen posted during setup run before a row is clicked or the
        // screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        // 0 is View.NO_ID, which no row of the layout can have, so it can mean "stay on the
        // settings".
        if (row == 0) {
            return cls.cast(settings);
        }
        settings.findViewById(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Fails with a clear class-name mismatch if the row starts a different screen;
        // buildActivity below would build cls whatever the Intent named.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void j46NicknameAndGenderSavedBlankNameKeepsSaveOff() throws Exception {
        Activity edit = open(SetUserInfoActivity_.class, R.id.action_set_name);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = edit.findViewById(R.id.et_name);
        TextView save = edit.findViewById(R.id.txt_title_right);
        // A name of spaces only counts as blank: save is off right away, with nothing awaited.
        name.setText("  ");
        assertFalse(save.isEnabled());
        // The click goes to relative_title_right, while the enabled state is read from
        // txt_title_right inside the title bar.
        edit.findViewById(R.id.relative_title_right).performClick();

        name.setText("New Name");
        // Choosing the female row shows on the server as sex 1 below.
        edit.findViewById(R.id.ll_female).performClick();
        assertTrue(save.isEnabled());
        edit.findViewById(R.id.relative_title_right).performClick();
        StandIn.await(() -> context.getString(R.string.contact_modify_nickname).equals(ShadowToast.getTextOfLatestToast()));
        // Read with the other user's session, so this checks what the server hands out to others,
        // not what the app holds locally.
        JSONObject seen = standIn.call("GET", "/api/user?id=" + me.uid, other.session);
        assertEquals("New Name", seen.getString("nickname"));
        assertEquals(1, seen.getIntValue("sex"));
        // Once the save has succeeded, the control is off again.
        assertFalse(save.isEnabled());
    }

    @Test
    public void j47IdChosenOnceTooShortTakenFreeThenTheRowIsClosed() throws Exception {
        String taken = standIn.call("GET", "/api/user?id=" + other.uid, other.session).getString("account");
        Activity edit = open(SetUserInfoActivity_.class, R.id.action_set_name);
        edit.findViewById(R.id.ll_cg_id).performClick();
        Intent request = shadowOf(edit).getNextStartedActivity();
        assertEquals(ChangeIdActivity_.class.getName(), request.getComponent().getClassName());
        Activity change = Robolectric.buildActivity(ChangeIdActivity_.class, request).setup().get();
        EditText id = change.findViewById(R.id.et_torrenor_id);
        TextView tips = change.findViewById(R.id.tv_tips);
        View save = change.findViewById(R.id.relative_title_right);

        // abc12 is refused without the server: save is off straight after the click, with no wait.
        // The taken ID below needs the server's answer, so its tip is awaited.
        id.setText("abc12");
        change.findViewById(R.id.btn_verify).performClick();
        assertFalse(save.isEnabled());
        id.setText(taken);
        change.findViewById(R.id.btn_verify).performClick();
        StandIn.await(() -> context.getString(R.string.tips_id_verify_exist).equals(tips.getText().toString()));
        assertFalse(save.isEnabled());
        id.setText("my_new_id");
        change.findViewById(R.id.btn_verify).performClick();
        StandIn.await(() -> context.getString(R.string.tips_id_can_used).equals(tips.getText().toString()));
        save.performClick();
        StandIn.await(change::isFinishing);

        // The finished change screen's result code and Intent are handed to the edit screen by
        // hand, which then shows the new ID.
        shadowOf(edit).receiveResult(request, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("my_new_id", ((TextView) edit.findViewById(R.id.tv_cg_id)).getText().toString());
        assertEquals("my_new_id", standIn.call("GET", "/api/user?id=" + me.uid, other.session).getString("account"));
        // The ID can be chosen only once: after it is set, clicking the row starts no screen.
        edit.findViewById(R.id.ll_cg_id).performClick();
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j45AvatarPickedCroppedUploadedAndShown() throws Exception {
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 600 by 800 picture, taller than it is wide, so the square avatar checked below
            // shows that the crop took effect.
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gives the files directory 1000 blocks total, free and available in the shadow StatFs, so
        // any free-space check in this flow sees room.
        ShadowStatFs.registerStats(context.getFilesDir(), 1000, 1000, 1000);
        Activity settings = open(SettingActivity_.class, 0);
        settings.findViewById(R.id.btn_change_avatar).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals("me.torrenor.mobileedu_ACTION_PICK_ONE", pick.getAction());
        // Stands in for the picker's answer: RESULT_OK with the written PNG's path under pic_path.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pic_path", picture.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(settings).getNextStartedActivity();
        // Only create() runs. The cropper's result code and Intent are read straight from its
        // shadow afterwards, so it has to set its result during creation.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        StandIn.await(() -> context.getString(R.string.tips_avatar_modify_succ).equals(ShadowToast.getTextOfLatestToast()));
        String url = standIn.call("GET", "/api/user?id=" + me.uid, other.session).getString("avatar_url");
        ImageView avatar = settings.findViewById(R.id.img_avatar_round);
        StandIn.await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Width equals height: the shown avatar is the square crop, not the 600 by 800 original.
        assertEquals(shown.getWidth(), shown.getHeight());
        // The avatar URL the server stores must point at the server itself, which shows the upload
        // went there.
        assertTrue(url.startsWith(standIn.server.baseUrl()));
    }

    @Test
    public void j48LanguageChangedAndPushedToTheServer() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.txt_multi_language).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageSelectActivity_.class.getName(), next.getComponent().getClassName());
        Activity languages = Robolectric.buildActivity(LanguageSelectActivity_.class, next).setup().get();
        ListView list = languages.findViewById(R.id.lv_language);
        // The language list fills in asynchronously and must end up with three rows.
        StandIn.await(() -> list.getAdapter().getCount() == 3);
        View save = languages.findViewById(R.id.relative_title_right);
        assertFalse(save.isEnabled());

        // Picks row 2. The server then records zh_CN, so that is the language this row stands for.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(save.isEnabled());
        save.performClick();
        // The language screen finishes at once on save. The upload to the server is awaited
        // separately.
        assertTrue(languages.isFinishing());
        StandIn.await(() -> "zh_CN".equals(standIn.server.userDevice(me.uid)[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // After the change, the main screen finishes and starts a new MainActivity_, which reloads
        // it.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Six taps on the privacy page's title (from the settings' About) open the debug screen. */
    @Test
    public void j66DebugScreenFromThePrivacyPageTitle() throws Exception {
        // Runs queued main-looper work and moves the shadow clock one minute forward before any
        // screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Activity about = open(AboutActivity_.class, R.id.rl_about);
        about.findViewById(R.id.layout_terms_privacy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        Activity privacy = Robolectric.buildActivity(WebViewActivity_.class, page).setup().get();
        // The six taps come back to back, with no clock change between them.
        for (int tap = 0; tap < 6; tap++) {
            privacy.findViewById(R.id.txt_title).performClick();
        }
        Activity debug = Robolectric.buildActivity(AdvanceSetting.class,
                shadowOf(privacy).getNextStartedActivity()).setup().get();
        // The debug screen's list has no ID of its own here, so it is taken as the first child of
        // the content view.
        ListView rows = (ListView) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.append(texts(rows.getAdapter().getView(i, null, rows))).append('\n');
        }
        // The failure message carries every row's text, so a miss shows what was actually on the
        // screen.
        assertTrue(shown.toString(), shown.toString().contains(me.uid));
        assertTrue(shown.toString(), shown.toString().contains(standIn.server.baseUrl()));
    }

    /**
     * Depth-first collection of text. A TextView (EditText and Button included) gives its text and
     * a space, without looking inside; a group joins its children's results in order; any other
     * view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
