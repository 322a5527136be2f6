/*
 * Three callbacks share version, session, from and to; only accept and incoming carry bytes.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IGameMessageHandler {

    void accept(int version, String session, int from, int to, byte[] data);

    void hangup(int version, String session, int from, int to);

    void incoming(int version, String session, int from, int to, byte[] data);

}
