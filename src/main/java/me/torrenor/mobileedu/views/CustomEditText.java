/*
 * Sets phone input on a single line and, after every edit, rewrites the text to "+" followed by
 * what PhoneFormatterFactory makes of it. onSelectionChanged moves any cursor or selection end
 * that lies before the "+" to just after it.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import me.torrenor.mobileedu.util.PhoneFormatterFactory;

/**
 * The country calling code field: digits after a "+" that always stays in front ("86" typed
 * shows "+86"), the cursor never before it.
 */
public class CustomEditText extends EditText {

    private static final String PREFIX = "+";

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        setSingleLine(true);
        // Set before the watcher is added, so this first text does not pass through it.
        setText(PREFIX);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilding the whole text also puts back a deleted "+". The replace fires this
                // watcher again, but the text then equals wanted, so the check ends the recursion.
                String wanted = PREFIX + PhoneFormatterFactory.formatNumberOnlyDigits(s.toString());
                if (!wanted.equals(s.toString())) {
                    s.replace(0, s.length(), wanted);
                }
            }
        });
    }

    /**
     * The digits of the code, without the "+": "86" for "+86", "" when empty.
     */
    public String getCountryCode() {
        return PhoneFormatterFactory.formatNumberOnlyDigits(getText().toString());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        // Any end before index 1 is moved to 1: a tap at 0 in "+86" puts the cursor at 1, and a
        // selection of 0..3 becomes 1..3. setSelection calls this method again, but with valid
        // ends, so it does not loop.
        if (text != null && text.length() > 0 && (selStart < PREFIX.length() || selEnd < PREFIX.length())) {
            setSelection(Math.max(selStart, PREFIX.length()), Math.max(selEnd, PREFIX.length()));
        }
    }
}
