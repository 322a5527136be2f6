package me.torrenor.mobileedu.views;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that never opens the system keyboard: it is typed into with the app's own
 * {@link RecyclerKeyBoardView}, and keeps its cursor.
 */
public class UnKeyboardEditText extends EditText {

    public UnKeyboardEditText(Context context) {
        super(context);
        noSoftInput(this);
    }

    public UnKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        noSoftInput(this);
    }

    public UnKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noSoftInput(this);
    }

    /**
     * Keeps the system keyboard from showing when the field gets focus.
     */
    static void noSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setTextIsSelectable(true);
        }
    }
}
