/*
 * Checks that a call through NetHandler, wrapped by NetHandlerRetryInvocationHandler, moves on to
 * the next host when one does not answer. One StandInServer runs for the whole class with its base
 * url set as the server property, and each test wraps a fresh handler. The retry test puts an
 * unused local port ahead of the live server in the host list and restores the single host
 * afterwards.
 */
package me.torrenor.mobileedu.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.net.ServerSocket;

import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.net.protocol.AvailableServerResult;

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
 * The app's server calls through NetHandler as the app gets it (the singleton wrapped by the retry
 * handler): a host that does not answer is left for the next (J58).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetHandlerTest {
    /**
     * Shared by the class: started once before its tests and stopped after them.
     */
    private static StandInServer server;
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
        // The proxy is cast to INetHandler, so every call goes through the retry handler before
        // the real one.
        net = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(
                NetHandler_.getInstance_(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void j58FailedCallIsRetriedOnTheNextHost() throws Exception {
        int deadPort;
        // Port 0 makes the system pick a free port; once the socket closes nothing listens there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + deadPort;
        HostAction_ host = HostAction_.getInstance_(RuntimeEnvironment.getApplication());
        try {
            // Hosts are comma-separated, the dead one first.
            System.setProperty(HostAction.PROPERTY_SERVER, dead + "," + server.baseUrl());
            // The call must start on the dead host for the retry to show.
            if (!host.getHostUrl().equals(dead)) {
                host.switchHost();
            }
            AvailableServerResult servers = net.getForAvailableServersResult();
            assertNotNull(servers);
            // After the retry, the current host stays on the live server.
            assertEquals(server.baseUrl(), host.getHostUrl());
            assertEquals(server.baseUrl(), servers.fileServers[0]);
        } finally {
            // Puts back the single live host for the other tests.
            System.setProperty(HostAction.PROPERTY_SERVER, server.baseUrl());
        }
    }
}
