/*
 * Stand-in for the IM SDK's (com.handwin.im) call signalling callbacks. ImClient calls them for the signals the
 * relay carries between the two sides of a call (peer_name is the peer's uid, or the group id for group calls;
 * extra is the peer's call info JSON in UTF-8).
 */
package com.handwin.im;

public interface CallListener {

    void gameIncoming(int status, String peer_name, int game_id, int net_type, byte[] extra);

    void gameStart(int status, String peer_name, int game_id, int net_type, String extra);

    void waitingData(int status, String peer_name, int game_id);

    void recoverData(int status, String peer_name);

    void gameAccept(int status, String peer_name, int game_id, int net_type, byte[] extra);

    void gameHangup(int status, String peer_name, int game_id, int net_type);

    void videoIncoming(int status, String peer_name, byte[] extra);

    void audioIncoming(int status, String peer_name, byte[] extra);

    void videoAccept(int status, String peer_name, byte[] extra);

    void audioAccept(int status, String peer_name, byte[] extra);

    void hangup(int status, String peer_name);

    void busy(int status, String peer_name);

    void peerOffline(int status, String peer_name);

    void reject(int status, String peer_name);

    void missAudioCall(int status, String peer_name, byte[] extra, String msg);

    void missGameCall(int status, String peer_name, int game_id, int net_type, byte[] extra, String msg);

    void missVideoCall(int status, String peer_name, byte[] extra, String msg);

    void peerAckCall(int status, String peer_name);

    void setQosParameter(String qos_param);

    void sendMediaDataStart(int status, String peer_name, CallType ct, NetworkType nt, int bandwidth, int timeout,
                            String peer_name1, String sv_detail, String extra, int quality);

    void callAcceptTogether(int status, String peer_name, byte[] extra);

    void gameAcceptTogether(int status, String peer_name, int game_id, int net_type, byte[] extra);

    void serverAckCall(int status, String peer_name);

    void groupAccept(int status, String group_id, byte[] extra);

    void groupReject(int status, String group_id, byte[] extra);

    void groupHangup(int status, String group_id, byte[] extra);
}
