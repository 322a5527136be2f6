package me.torrenor.mobileedu.events;

/**
 * The keyboard of the presentation message page was shown, leaving leftHeight pixels above it.
 */
public class PPTMsgSendPageKeyboardShowEvent {

    private int leftHeight;

    public PPTMsgSendPageKeyboardShowEvent(int leftHeight) {
        this.leftHeight = leftHeight;
    }

    public int getLeftHeight() {
        return leftHeight;
    }
}
