/*
 * Stand-in for the IM SDK's (com.handwin.im) network type: what the client reports to the relay with setNetwork
 * and what the peer's side of a call announces in sendMediaDataStart.
 */
package com.handwin.im;

public enum NetworkType {
    NETWORK_UNKNOWN,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G,
    NETWORK_WIFI
}
