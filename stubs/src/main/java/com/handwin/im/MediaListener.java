/*
 * Stand-in for the IM SDK's (com.handwin.im) media callbacks. The stand-in carries no media, so ImClient never
 * calls them; the app implements them (CallService).
 */
package com.handwin.im;

public interface MediaListener {

    void audioDecoededDataReceive(byte[] data, int pollTime);

    void audioUndecoededDataReceive(byte[] data, int pollTime, int headByte, long sendTime);

    void mediaAdaptive(int mediaType, int bitRate);

    void mediaAdaptiveInfo(int mediaType, AdaptiveInfo adaptiveInfo, int duration);

    void mediaSwitch(int mediaType, int switchValue);

    void videoDecoededDataReceive(byte[] data, int width, int height);

    void videoUndecoededDataReceive(byte[] data, int encodeType, int keyFrame, int videoDirection, int camPosition,
                                    int fitRate, long timestamp);
}
