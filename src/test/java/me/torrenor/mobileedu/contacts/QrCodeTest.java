/*
 * Tests the scan screen reached through Find contacts' QR card. Each QR picture is made by running
 * My QR code and taking the single .jpg it writes to the image cache. The picture is then fed to
 * the scanner either as a camera preview frame or as an album result carrying its path. The
 * outcome is read from the next screen opened or from the latest toast. me and friend are
 * registered and befriended before each test, and the StandIn is stopped after it.
 */
package me.torrenor.mobileedu.contacts;

import static me.torrenor.mobileedu.contacts.SignedIn.next;
import static me.torrenor.mobileedu.contacts.SignedIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.CaptureActivity_;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.FriendContactActivity_;
import me.torrenor.mobileedu.activity.GroupInfoActivity_;
import me.torrenor.mobileedu.activity.MyQRCodeActivity_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ImageUtils_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J38 the scan screen of Find contacts: a QR code seen by the camera or picked from the album opens a user or a group. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User friend;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13838000001", "Me");
        friend = standIn.register("13838000002", "Friend");
        standIn.befriend(me, friend);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j38TheCameraSeesAFriendsQrCodeAndOpensTheFriend() throws Exception {
        // The friend's phone shows his code on My QR code.
        standIn.signInApp(context, friend);
        // The code is made while friend is signed in, so the picture holds friend's code. me signs
        // in only afterwards.
        Bitmap code = BitmapFactory.decodeFile(qrPicture(MyQRCodeActivity_.intent(context).get()).getPath());
        SignedIn.signIn(standIn, me, friend);
        CaptureActivity_ scan = openScanner();

        // The camera's frame holds the code in its middle.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        // The frame is built at the camera's own preview size so that it matches what the scanner
        // expects to receive.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap seen = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        seen.eraseColor(Color.WHITE);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Centres the code in the frame: a 640x480 frame and a 200x200 code place it at (220,
        // 140).
        seen.setPixels(pixels, 0, code.getWidth(), (size.width - code.getWidth()) / 2, (size.height - code.getHeight()) / 2,
                code.getWidth(), code.getHeight());
        // The frame is converted to YUV420SP bytes and passed to the camera's preview callback as
        // if the camera had delivered it.
        shadowOf(camera).invokePreviewCallback(ImageUtils_.getInstance_(context).getYuv420SP(seen));

        FriendContactActivity_ page = next(null, FriendContactActivity_.class);
        assertEquals("Friend", ((TextView) page.findViewById(R.id.txt_nickname)).getText().toString());
    }

    @Test
    public void j38AnAlbumPictureOfAGroupsQrCodeOpensTheGroup() throws Exception {
        DuduGroup group = new DuduGroup();
        // friend creates the group on the server with himself as a member. Only the id comes from
        // the server, and the name is set to match.
        group.setGroupId(standIn.post("/api/group/create?name=Class&member=" + friend.uid, friend.session).getString("id"));
        group.setGroupName("Class");
        SignedIn.signIn(standIn, me, friend);
        // isGroup(true) with the group makes My QR code draw the group's code instead of the
        // user's.
        File picture = qrPicture(MyQRCodeActivity_.intent(context).isGroup(true).duduGroup(group).get());

        CaptureActivity_ scan = openScanner();
        pickFromAlbum(scan, picture);
        GroupInfoActivity_ page = next(scan, GroupInfoActivity_.class);
        assertEquals("Class", ((TextView) page.findViewById(R.id.txt_group_name)).getText().toString());
    }

    @Test
    public void j38AnAlbumPictureWithNoCodeIsNotDecoded() throws Exception {
        File picture = new File(context.getCacheDir(), "plain.png");
        // A plain white image contains no code for the scanner to find.
        Bitmap white = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        SignedIn.signIn(standIn, me, friend);

        pickFromAlbum(openScanner(), picture);
        StandIn.await(() -> context.getString(R.string.qrcode_decode_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j38AnUnknownUsersCodeFindsNoOneAndScanningGoesOn() throws Exception {
        // The stored uid is replaced before any sign-in, so My QR code draws a code for a uid that
        // no registered user has. The signIn below replaces it again.
        new UserInfoSP_(context).edit().uid().put("99999999").apply();
        File picture = qrPicture(MyQRCodeActivity_.intent(context).get());
        SignedIn.signIn(standIn, me, friend);

        CaptureActivity_ scan = openScanner();
        pickFromAlbum(scan, picture);
        StandIn.await(() -> context.getString(R.string.str_find_empty_result).equals(ShadowToast.getTextOfLatestToast()));
        // The scanner staying open is what "scanning goes on" means here.
        assertFalse(scan.isFinishing());
    }

    /** Find contacts' QR card. */
    private static CaptureActivity_ openScanner() throws Exception {
        FindContactActivity_ find = SignedIn.openFindContact();
        tap(find.findViewById(R.id.card_qr_code));
        return next(find, CaptureActivity_.class);
    }

    /** The album button, and the app's image chooser handing back the picture. */
    private static void pickFromAlbum(CaptureActivity_ scan, File picture) {
        // Tapping the album button starts the chooser. Its intent is taken so the result can be
        // returned to that same request.
        tap(scan.findViewById(R.id.btn_album));
        Intent pick = shadowOf(scan).getNextStartedActivity();
        // The result is RESULT_OK with the path under pic_path, as the app's image chooser returns
        // it.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pic_path", picture.getPath()));
    }

    /** The picture of the code that My QR code makes into the image cache. */
    private File qrPicture(Intent myQrCode) throws Exception {
        // setup runs My QR code through create, start and resume, which writes the picture.
        Robolectric.buildActivity(MyQRCodeActivity_.class, myQrCode).setup();
        File cache = new File(FileHandler_.getInstance_(context).getCacheDirByType(IFileHandler.CacheDir.IMAGE));
        // Waits until exactly one .jpg is in the cache.
        StandIn.await(() -> cache.listFiles((dir, name) -> name.endsWith(".jpg")).length == 1);
        File picture = cache.listFiles((dir, name) -> name.endsWith(".jpg"))[0];
        // The file can exist before its bytes are written, so the test also waits for a non-zero
        // length.
        StandIn.await(() -> picture.length() > 0);
        return picture;
    }
}
