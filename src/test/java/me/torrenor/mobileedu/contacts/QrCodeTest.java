package me.torrenor.mobileedu.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.QRCodeActions_;
import me.torrenor.mobileedu.activity.MyQRCodeActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J38 a QR picture opened as a user: QRCodeActions.decodeQrCodeFromFile, then
 * ContactsActions.queryUserInfoByQRCode with what it read, answered to the scanning screen (which the
 * app does not have: this test stands where it would).
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private final Scanner scanner = new Scanner();

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13838000001", "Me");
        standIn.signInApp(context, me);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j38TheAppsOwnQrPictureOfAUserOpensThatUser() throws Exception {
        // My QR code screen makes the picture into the image cache.
        Robolectric.buildActivity(MyQRCodeActivity_.class).setup();
        File cache = new File(FileHandler_.getInstance_(context).getCacheDirByType(IFileHandler.CacheDir.IMAGE));
        StandIn.await(() -> cache.listFiles((dir, name) -> name.endsWith(".jpg")).length == 1);
        File picture = cache.listFiles((dir, name) -> name.endsWith(".jpg"))[0];
        StandIn.await(() -> picture.length() > 0);

        QRCodeActions_.getInstance_(context, scanner).decodeQrCodeFromFile(picture.getPath(), false);
        DuduContact user = scanner.found.poll(10, TimeUnit.SECONDS);
        assertEquals(me.uid, user.getDuduUid());
        assertEquals("Me", user.getShowName());
    }

    @Test
    public void j38APictureWithNoCodeIsReportedAsNotDecoded() throws Exception {
        File picture = new File(context.getCacheDir(), "plain.png");
        Bitmap white = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 0, out);
        }

        QRCodeActions_.getInstance_(context, scanner).decodeQrCodeFromFile(picture.getPath(), false);
        assertEquals(picture.getPath(), scanner.undecoded.poll(10, TimeUnit.SECONDS));
        assertNull(scanner.found.poll(500, TimeUnit.MILLISECONDS));
    }

    /** The scanning screen's part: a decoded text goes on to the user lookup. */
    private final class Scanner {
        final BlockingQueue<DuduContact> found = new LinkedBlockingQueue<>();
        final BlockingQueue<String> undecoded = new LinkedBlockingQueue<>();

        public void showQRCodeDecodeResult(String result, String fileName, boolean needCrop) {
            if (result == null) {
                undecoded.add(fileName);
            } else {
                ContactsActions_.getInstance_(context, this).queryUserInfoByQRCode(result);
            }
        }

        public void searchUserInfoResultResp(DuduContact contact) {
            found.add(contact);
        }
    }
}
