/*
 * Tests two ways into the app from outside it. In j03, the sign-in screen first offers to install
 * WeChat; once a package under WeChat's name is registered, a SendAuth answer is delivered to the
 * exported WXEntryActivity, and the sign-in must fail with no session saved. In j08, a fake
 * Contacts provider is registered under the Contacts authority and holds one profile row. A VIEW
 * intent for that row must resolve to ThirdPartyRequestActivity_, which finishes after starting
 * the main screen for result 600 with the row's DATA1 as "from". PROFILE_MIME ties together the
 * row, the intent and the provider's getType.
 */
package me.torrenor.mobileedu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.LoginActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.StartActivity_;
import me.torrenor.mobileedu.activity.ThirdPartyRequestActivity_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ways in from other apps: the WeChat sign-in answer (J03) and a chat opened from Contacts (J08). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyEntryTest extends ScreensOnStandIn {

    /**
     * One MIME type is used for the stored row, the VIEW intent's type and getType. The resolve
     * check in j08 only passes if the app's intent filter accepts this type.
     */
    private static final String PROFILE_MIME = "vnd.android.cursor.item/vnd.me.torrenor.profile";

    @Test
    public void j03WeChatAnswerIsHandedOnToTheRefusedSignIn() throws Exception {
        ActivityController<StartActivity_> start = Robolectric.buildActivity(StartActivity_.class).setup();
        // The sign-in screen is built from the intent that the start screen's tap started, not
        // launched on its own.
        tap(start, R.id.txt_login_home_new);
        ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class,
                shadowOf(start.get()).getNextStartedActivity()).setup();

        // Without WeChat the user is offered to install it.
        tap(login, R.id.btn_wechat_login);
        // With no WeChat package on the device, the tap shows an alert whose content text is the
        // "not installed" message.
        TextView content = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_content);
        assertEquals(context.getString(R.string.wechat_not_install), content.getText().toString());

        // With WeChat on the device its answer comes back through WXEntryActivity.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Only a PackageInfo carrying the package name is registered with Robolectric's package
        // manager before the second tap.
        shadowOf(context.getPackageManager()).installPackage(weChat);
        tap(login, R.id.btn_wechat_login);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wechat-auth-code";
        // resp.toBundle writes these fields into the extras, in the form the SDK reads back when
        // the answer arrives.
        resp.state = "mobileedu";
        // WeChat opens <package>.wxapi.WXEntryActivity by name, from outside the app.
        String app = context.getPackageName();
        ComponentName entry = new ComponentName(app, app + ".wxapi.WXEntryActivity");
        // Another app can only start an exported activity, so this checks the manifest entry that
        // WeChat's answer needs.
        assertTrue(context.getPackageManager().getActivityInfo(entry, 0).exported);
        Intent answer = new Intent().setComponent(entry);
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        answer.putExtras(extras);
        // The entry activity finishes during create, after handing the answer on toward the
        // sign-in screen.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());

        // The stand-in server cannot check a WeChat code, so the sign-in is refused.
        StandIn.await(() -> context.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the sign-in screen stays open for another try, and the saved session
        // is still empty.
        assertFalse(login.get().isFinishing());
        assertEquals("", new SessionSP_(context).session().get());
    }

    @Test
    public void j08ContactsProfileRowOpensTheChat() throws Exception {
        StandIn.User me = standIn.register("13800000081", "Me");
        standIn.signInApp(context, me);
        long row = 7;
        // Because it is registered under ContactsContract.AUTHORITY, queries on Contacts data URIs
        // in this test reach ContactsData, and row 7 is served from it.
        ContactsData contacts = Robolectric.setupContentProvider(ContactsData.class, ContactsContract.AUTHORITY);
        contacts.add(row, PROFILE_MIME, "uid-of-friend");

        // For id 7 the data URI is the Contacts Data content URI with 7 appended. setPackage
        // limits resolution to this app's activities.
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row), PROFILE_MIME)
                .setPackage(context.getPackageName());
        assertEquals(ThirdPartyRequestActivity_.class.getName(),
                context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<ThirdPartyRequestActivity_> request =
                Robolectric.buildActivity(ThirdPartyRequestActivity_.class, view).setup();
        idle();

        assertTrue(request.get().isFinishing());
        ShadowActivity.IntentForResult main = shadowOf(request.get()).getNextStartedActivityForResult();
        assertEquals(MainActivity_.class.getName(), main.intent.getComponent().getClassName());
        assertEquals("uid-of-friend", main.intent.getStringExtra("from"));
        // 600 is the request code ThirdPartyRequestActivity_ uses to start the main screen, and
        // the checks require it to finish.
        assertEquals(600, main.requestCode);
    }

    /** The Contacts provider's data rows as the Contacts app holds them: id, MIME type and DATA1. */
    public static class ContactsData extends ContentProvider {
        /**
         * Columns are stored in the order id, MIME type, DATA1. query() relies on this, reading
         * the id from column 0.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Data._ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1});

        void add(long id, String mime, String data1) {
            rows.addRow(new Object[]{id, mime, data1});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // parseId takes the last path segment as a number. A URI that does not end in a number
            // makes it throw instead of returning an empty result.
            long id = ContentUris.parseId(uri);
            // The result has exactly the caller's columns. Every value is read back as a string,
            // so the id comes out as "7", not as a long.
            MatrixCursor result = new MatrixCursor(projection);
            // Every stored row with a matching id is copied, so duplicate ids give several result
            // rows. A requested column that is not stored makes getColumnIndexOrThrow throw.
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                if (rows.getLong(0) == id) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = rows.getString(rows.getColumnIndexOrThrow(projection[i]));
                    }
                    result.addRow(values);
                }
            }
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Gives the same type for every URI, whatever row it names.
            return PROFILE_MIME;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no URI, and delete and update report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
