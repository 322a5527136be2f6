/*
 * Extends EditText with three optional listeners, each set separately and each left null to stay
 * silent. Menu cut, copy and paste are reported after the framework has done them. Keys can be
 * taken before the input method sees them. Every selection change is forwarded after the
 * superclass handles it.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports cut, copy and paste from its text menu, key events before the input
 * method sees them (e.g. Back closing the keyboard), and cursor moves.
 */
public class MonitoringEditText extends EditText {

    public interface CopyPasteListener {
        void onTextCut();

        void onTextCopy();

        void onTextPaste();
    }

    public interface OnKeyPreImeListener {
        /**
         * True when the event is handled and the input method should not get it.
         */
        boolean onEditTextKeyPreIme(int keyCode, KeyEvent event);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    /**
     * A null listener means that kind of event is not reported.
     */
    private CopyPasteListener copyPasteListener;
    private OnKeyPreImeListener keyPreImeListener;
    private OnSelectionChangeListener selectionChangeListener;

    public MonitoringEditText(Context context) {
        super(context);
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCopyPasteListener(CopyPasteListener listener) {
        this.copyPasteListener = listener;
    }

    public void setKeyPreImeListener(OnKeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }

    public void setSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first, so the listener hears about a cut, copy or paste that has
        // already changed the text or clipboard. The return value is the superclass's own.
        boolean consumed = super.onTextContextMenuItem(id);
        if (copyPasteListener != null) {
            // Only the cut, copy and paste ids are reported; other menu items such as select-all
            // pass by silently.
            switch (id) {
                case android.R.id.cut:
                    copyPasteListener.onTextCut();
                    break;
                case android.R.id.copy:
                    copyPasteListener.onTextCopy();
                    break;
                case android.R.id.paste:
                    copyPasteListener.onTextPaste();
                    break;
                default:
                    break;
            }
        }
        return consumed;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // When the listener returns true, the event stops here. When it returns false, or there is
        // no listener, the EditText's default handling runs.
        if (keyPreImeListener != null && keyPreImeListener.onEditTextKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(selStart, selEnd);
        }
    }
}
