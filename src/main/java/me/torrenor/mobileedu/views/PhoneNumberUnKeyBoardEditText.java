/*
 * A PhoneNumberEditText whose constructors each call UnKeyboardEditText.noSoftInput after the
 * parent's setup has run.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The phone number field ({@link PhoneNumberEditText}) typed with the app's own keyboard.
 */
public class PhoneNumberUnKeyBoardEditText extends PhoneNumberEditText {

    public PhoneNumberUnKeyBoardEditText(Context context) {
        super(context);
        UnKeyboardEditText.noSoftInput(this);
    }

    public PhoneNumberUnKeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        UnKeyboardEditText.noSoftInput(this);
    }

    public PhoneNumberUnKeyBoardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        UnKeyboardEditText.noSoftInput(this);
    }
}
