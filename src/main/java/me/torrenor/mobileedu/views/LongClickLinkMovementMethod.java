/*
 * Makes links in a TextView respond to short taps only, judged by how long the finger stayed down.
 * Down and up events on a link are handled here and all other actions go to LinkMovementMethod.
 * One shared instance holds the time of the last press on a link, which the matching release is
 * measured against.
 */
package me.torrenor.mobileedu.views;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Makes links in a TextView tappable like LinkMovementMethod, but a press held for a long press
 * does not open the link, so the TextView's own long click (copy, forward, delete) works on a
 * message that holds links.
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod {

    private static LongClickLinkMovementMethod instance;
    private long downTime;

    public static LongClickLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new LongClickLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event);
        }
        // Turns view coordinates into layout coordinates: a touch at x=50 with 10 px total left
        // padding and scrollX 0 is looked up at x=40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        ClickableSpan[] links = new ClickableSpan[0];
        if (layout != null) {
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            links = buffer.getSpans(offset, offset, ClickableSpan.class);
        }
        // Returning false leaves a touch that is not on a link unconsumed.
        if (links.length == 0) {
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = event.getEventTime();
            Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
        } else {
            // With a 500 ms long-press timeout, a press at 1000 ms released at 1300 opens the
            // link; released at 1600 it only clears the highlight.
            if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                links[0].onClick(widget);
            }
            Selection.removeSelection(buffer);
        }
        return true;
    }
}
