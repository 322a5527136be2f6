package me.torrenor.mobileedu.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J60: the app's own start (MainApp_ → InitializeAction) fetches the emoji and GIF packs from the
 * CDN host and unpacks them, and unpacks the costumes shipped in costume.zip, where the faces and
 * costume readers look for them; a first start without a session takes the server's beauty defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPreparationTest {

    private static StandIn standIn;

    /** Before Robolectric creates the application, so its start reaches the stand-in. */
    @BeforeClass
    public static void startServer() {
        standIn = new StandIn();
    }

    @AfterClass
    public static void stopServer() {
        standIn.stop();
    }

    @Test
    public void j60StartUnpacksEmojiPacksAndCostumesAndTakesBeautyDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IFileHandler files = FileHandler_.getInstance_(context);
        File gif = new File(files.getFileDirByType(IFileHandler.DataDir.GIF), "f100a.gif");
        File face = new File(files.getFileDirByType(IFileHandler.DataDir.EMOJI), "1.png");
        StandIn.await(() -> gif.isFile() && face.isFile());

        CostumHandler_ costumes = CostumHandler_.getInstance_(context);
        StandIn.await(() -> costumes.getCostum("zhi") != null
                && new File(costumes.getCostum("zhi").getSoftJsonFile()).isFile());
        Costume zhi = costumes.getAllCostum().get(0);
        assertEquals("zhi", zhi.getName());
        assertEquals(76, zhi.getVersion());
        assertTrue(new File(zhi.getThumbnail()).isFile());
        assertTrue(new File(costumes.getCostumBackground("01").getImage()).isFile());

        FaceBeautySP_ beauty = new FaceBeautySP_(context);
        StandIn.await(() -> beauty.isSet().get());
        assertEquals(30, (int) beauty.thinLevel().get());
    }
}
