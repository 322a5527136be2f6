package me.torrenor.mobileedu.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.util.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The emoji and GIF packs are downloaded at start, checked against their MD5 and unpacked into
 * their data folder (BaseActions.downloadAndUnzipFile, used by InitializeAction.checkEmoji).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiPackTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private byte[] pack;
    private final byte[] face1 = {1, 2, 3, 4};
    private final byte[] gif = {'G', 'I', 'F', '8', '9', 'a'};

    @Before
    public void servePack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("1.png"));
            zip.write(face1);
            zip.putNextEntry(new ZipEntry("big/"));
            zip.putNextEntry(new ZipEntry("big/f100a.gif"));
            zip.write(gif);
        }
        pack = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/4/emoji", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(pack);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img/4/emoji?9";
    }

    @Test
    public void packWithItsHashIsUnpackedIntoTheEmojiFolder() throws Exception {
        String target = FileHandler_.getInstance_(context).getFileDirByType(IFileHandler.DataDir.EMOJI);
        String md5 = HexUtil.byteArrayToHexString(MessageDigest.getInstance("MD5").digest(pack));

        BaseActions_.getInstance_(context).downloadAndUnzipFile(target, url(), md5.toUpperCase());

        assertArrayEquals(face1, Files.readAllBytes(new File(target, "1.png").toPath()));
        assertArrayEquals(gif, Files.readAllBytes(new File(target, "big/f100a.gif").toPath()));
        assertEquals(0, tempFiles());
    }

    @Test
    public void packWithAnotherHashIsRefusedAndNothingIsUnpacked() throws Exception {
        File target = new File(context.getCacheDir(), "refused");
        try {
            BaseActions_.getInstance_(context).downloadAndUnzipFile(target.getPath(), url(), "00ff");
            fail("a pack whose MD5 differs must be refused");
        } catch (Exception e) {
            assertEquals("file hashcode is wrong", e.getMessage());
        }
        assertFalse(new File(target, "1.png").exists());
        assertEquals(0, tempFiles());
    }

    private int tempFiles() {
        File[] left = new File(FileHandler_.getInstance_(context).getFileDirByType(IFileHandler.DataDir.DOWNLOAD))
                .listFiles((dir, name) -> name.endsWith(".tmp"));
        return left == null ? 0 : left.length;
    }
}
