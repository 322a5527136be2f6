package me.torrenor.mobileedu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.StartActivity_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.views.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up and sign-in on the start screen (J01, J02) against the stand-in server: typed into the
 * real fields, the verify code that the server sends back filled in by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest extends ScreensOnStandIn {

    @Test
    public void j01RegisterWithNicknameGenderAvatarAndCode() throws Exception {
        // Someone signed in on this device before, so the page opens at phone sign-in; that user asks
        // for a code, then back shows the first view and its Register.
        StandIn.User earlier = standIn.register("13800000012", "Earlier");
        new UniversalSP_(context).edit().hasLogoinSuccess().put(true).apply();
        ActivityController<StartActivity_> start = Robolectric.buildActivity(StartActivity_.class).setup();
        idle();
        View firstView = start.get().findViewById(R.id.view_init);
        assertEquals(View.GONE, firstView.getVisibility());
        // The code field starts at the code of the device's country.
        ((EditText) start.get().findViewById(R.id.et_country_code)).setText("");
        type(start.get().findViewById(R.id.et_country_code), "86");
        type(start.get().findViewById(R.id.et_phone_number), earlier.mobile);
        tap(start, R.id.btn_request_code);
        StandIn.await(() -> ((EditText) start.get().findViewById(R.id.et_verify_code)).length() == 4);
        start.get().onBackPressed();
        assertEquals(View.VISIBLE, firstView.getVisibility());
        tap(start, R.id.txt_btn_register);

        type(start.get().findViewById(R.id.et_name), "Newcomer");
        tap(start, R.id.iv_female);
        tap(start, R.id.iv_gallery);
        // The picker hands back a picture, which the app's cropper makes square.
        Intent pick = shadowOf(start.get()).getNextStartedActivity();
        assertEquals("me.torrenor.mobileedu_ACTION_PICK_ONE", pick.getAction());
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowStatFs.registerStats(context.getFilesDir(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Intent picked = new Intent().putExtra("pic_path", picture.getPath());
        shadowOf(start.get()).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(start.get()).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(start.get()).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        tap(start, R.id.txt_title_right);
        // Back on the register page, the gender picked stays picked.
        start.get().onBackPressed();
        idle();
        tap(start, R.id.txt_title_right);

        // The verify-code page: an empty number cannot ask for a code; the new number gets its own
        // code although the last one was asked for a moment ago.
        TextView request = start.get().findViewById(R.id.btn_request_code);
        EditText phone = start.get().findViewById(R.id.edit_phone_number);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("138 0000 0012", phone.getText().toString());
        phone.setText("");
        idle();
        assertFalse(request.isEnabled());
        type(phone, "13800000011");
        assertTrue(request.isEnabled());
        tap(start, R.id.btn_request_code);
        EditText code = start.get().findViewById(R.id.et_verify_code);
        StandIn.await(() -> code.length() == 4);
        assertEquals(String.format(context.getString(R.string.register_receive_code), "+86 138 0000 0011"),
                ((TextView) start.get().findViewById(R.id.txt_code_status_tip)).getText().toString());
        tap(start, R.id.btn_next);

        awaitMainScreen(start);
        String uid = standIn.server.userOfSession(new SessionSP_(context).session().get());
        JSONObject user = standIn.call("GET", "/api/user?id=" + uid, new SessionSP_(context).session().get());
        assertEquals("Newcomer", user.getString("nickname"));
        assertEquals(1, user.getIntValue("sex"));
        assertFalse(user.getString("avatar_url").isEmpty());
    }

    @Test
    public void j02SignInWithExistingNumber() throws Exception {
        StandIn.User user = standIn.register("13800000021", "Returning");
        ActivityController<StartActivity_> start = Robolectric.buildActivity(StartActivity_.class).setup();
        idle();
        tap(start, R.id.txt_btn_login);
        // The code field starts at the code of the device's country.
        ((EditText) start.get().findViewById(R.id.et_country_code)).setText("");
        type(start.get().findViewById(R.id.et_country_code), "86");
        EditText phone = start.get().findViewById(R.id.et_phone_number);

        // A number with no account is refused before any code is sent.
        type(phone, "13800000029");
        assertEquals("138 0000 0029", phone.getText().toString());
        tap(start, R.id.btn_request_code);
        StandIn.await(() -> context.getString(R.string.phone_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, standIn.server.verifyCode("86", "13800000029"));

        phone.setText("");
        type(phone, user.mobile);
        tap(start, R.id.btn_request_code);
        EditText code = start.get().findViewById(R.id.et_verify_code);
        StandIn.await(() -> code.length() == 4);
        tap(start, R.id.btn_next);

        awaitMainScreen(start);
        assertEquals(user.uid, standIn.server.userOfSession(new SessionSP_(context).session().get()));
    }

    private void awaitMainScreen(ActivityController<StartActivity_> start) throws Exception {
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = shadowOf(start.get()).getNextStartedActivity()) != null);
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
        assertTrue(start.get().isFinishing());
    }
}
