/*
 * On API 14 and later, keeps one placeholder character in the text buffer the keyboard sees and
 * turns single-character deletions into backspace key events. getEditable lazily creates a buffer
 * holding that character with the cursor after it, and puts the character back whenever it finds
 * the buffer empty. deleteSurroundingText sends DEL key down and up events instead of editing
 * text. Older platforms keep the base behaviour unchanged.
 */
package me.torrenor.mobileedu.util;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * {@link BaseInputConnection}的扩展类
 */
public class InputConnectionAccomodatingLatinIMETypeNullIssues extends BaseInputConnection {

    /**
     * Created on the first getEditable call on API 14 and later and reused afterwards; it stays
     * null on older versions.
     */
    Editable myEditable = null;

    public InputConnectionAccomodatingLatinIMETypeNullIssues(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    /* (non-Javadoc)
	 * @see android.view.inputmethod.BaseInputConnection#getEditable()
	 */
    @Override
    public Editable getEditable() {
        Editable myEditable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //Only on API 14+: keep the placeholder character in the buffer
            if (this.myEditable == null) {
                this.myEditable = new EditableAccomodatingLatinIMETypeNullIssues(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
                Selection.setSelection(this.myEditable, 1);
            } else {
                int myEditableLength = this.myEditable.length();
                if (myEditableLength == 0) {
                    //The placeholder was deleted, put it back
                    this.myEditable.append(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
                    Selection.setSelection(this.myEditable, 1);
                }
            }
            myEditable = this.myEditable;
        } else {
            myEditable = super.getEditable();
        }


        return myEditable;
    }


    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && beforeLength == 1 && afterLength == 0) {
            //A single-character delete is sent as a backspace key press
            result = super
                    .sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            // The key-up event is sent only if the key-down event was accepted, because &&
            // short-circuits.
            result = result
                    && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else {
            result = super.deleteSurroundingText(beforeLength, afterLength);
        }
        return result;
    }
}
