/*
 * Stand-in for the IM SDK's (com.handwin.im) connection callbacks. ImClient reports the relay connection
 * (connect, login, heartbeat, kick-off, disconnect); the udp and p2p calls belong to the real media engine and
 * are never made.
 */
package com.handwin.im;

public interface ConnectListener {

    void udpServerConnectSuccess(int status, String msg);

    void udpServerConnectError(int status, String msg);

    void udpServerDisconnectSuccess(int status, String msg);

    void udpServerDisconnectError(int status, String msg);

    void p2pConnectSuccess(int status, String msg);

    void p2pDisconnectSuccess(int status, String msg);

    void p2pConnectError(int status, String msg);

    void messageServerKickoff(int status, String msg);

    void messageServerLoginSuccess(int status, String msg);

    void messageServerLoginStart(int status, String msg);

    void messageServerLoginError(int status, String msg);

    void tcpServerHeartbeatSuccess(int status, String msg);

    void tcpServerHeartbeating(int status, String msg);

    void tcpServerHeartbeatError(int status, String msg);

    void messageServerConnectTimeout(int status, String msg);

    void messageServerConnectStart(int status, String msg);

    void messageServerConnectSuccess(int status, String msg);

    void messageServerConnectError(int status, String msg);

    void messageServerDisconnectStart(int status, String msg);

    void messageServerDisconnectSuccess(int status, String msg);

    void messageServerDisconnectError(int status, String msg);
}
