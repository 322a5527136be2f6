/*
 * Stand-in for the IM SDK's (com.handwin.im) media adaptation report, given with MediaListener.mediaAdaptiveInfo.
 */
package com.handwin.im;

public class AdaptiveInfo {

    public int bitRate;
    public int frameRate;
    public int lossRate;
}
