/*
 * Stand-in for the IM SDK's (com.handwin.im) call type, given with sendMediaDataStart.
 */
package com.handwin.im;

public enum CallType {
    VIDEO,
    AUDIO,
    GROUP
}
