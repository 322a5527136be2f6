package me.torrenor.mobileedu.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.net.protocol.AvailableServerResult;
import me.torrenor.mobileedu.net.protocol.ContactResult;
import me.torrenor.mobileedu.net.protocol.ContactsRetrieveResult;
import me.torrenor.mobileedu.net.protocol.FileExist;
import me.torrenor.mobileedu.net.protocol.GroupResult;
import me.torrenor.mobileedu.net.protocol.RequestVerifyCodeResult;
import me.torrenor.mobileedu.net.protocol.UploadFileResult;
import me.torrenor.mobileedu.net.protocol.UserRegisterResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The app's server calls, through NetHandler as the app gets it (the singleton wrapped by the
 * retry handler), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetHandlerTest {
    private static StandInServer server;
    private static int nextMobile = 1;
    private INetHandler net;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
        System.setProperty(HostAction.PROPERTY_SERVER, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        net = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(
                NetHandler_.getInstance_(RuntimeEnvironment.getApplication()));
    }

    private static String newMobile() {
        return "1380000" + String.format("%04d", nextMobile++);
    }

    private UserRegisterResult register(String mobile, String nickname) {
        RequestVerifyCodeResult code = net.getForAuthCode("0086", mobile, "en", null, null);
        return net.postForUserRegisterResult(null, mobile, "86", nickname, null, "1", code.getVerifyCode(), "en_US");
    }

    @Test
    public void uploadFileAndFindItByHash() throws Exception {
        net.init(register(newMobile(), "Ann").getSessionId(), "86");
        File file = File.createTempFile("photo", ".jpg");
        byte[] bytes = "a picture".getBytes("UTF-8");
        Files.write(file.toPath(), bytes);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));

        assertEquals(0, net.getImageUploaded(md5).getExist());
        UploadFileResult uploaded = net.upload(file.getPath(), false);
        assertTrue(uploaded.getFileUrl().startsWith(server.baseUrl()));

        FileExist found = net.getImageUploaded(md5);
        assertEquals(2000, found.getResultCode());
        assertEquals(1, found.getExist());
        assertEquals(uploaded.getFileUrl(), found.getFileUrl());
    }

    @Test
    public void j58FailedCallIsRetriedOnTheNextHost() throws Exception {
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + deadPort;
        HostAction_ host = HostAction_.getInstance_(RuntimeEnvironment.getApplication());
        try {
            System.setProperty(HostAction.PROPERTY_SERVER, dead + "," + server.baseUrl());
            if (!host.getHostUrl().equals(dead)) {
                host.switchHost();
            }
            AvailableServerResult servers = net.getForAvailableServersResult();
            assertNotNull(servers);
            assertEquals(server.baseUrl(), host.getHostUrl());
            assertEquals(server.baseUrl(), servers.fileServers[0]);
        } finally {
            System.setProperty(HostAction.PROPERTY_SERVER, server.baseUrl());
        }
    }
}
