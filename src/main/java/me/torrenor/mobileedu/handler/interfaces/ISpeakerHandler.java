/*
 * Switches the speaker on or off and reports whether an earphone is on.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface ISpeakerHandler {

    void changeSpeaker(boolean isSpeakerOn);

    boolean isEarphoneOn();

}
