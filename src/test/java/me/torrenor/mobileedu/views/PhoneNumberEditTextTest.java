package me.torrenor.mobileedu.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone number field of sign-up and sign-in (J01, J02) writes the number as its country does
 * while it is typed, and the app reads back only the digits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneNumberEditTextTest {

    private static void type(PhoneNumberEditText field, String digits) {
        for (char c : digits.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    @Test
    public void formatsAsTypedForTheCountryCode() {
        PhoneNumberEditText field = new PhoneNumberEditText(RuntimeEnvironment.getApplication());
        field.setCountryCode("+86");
        type(field, "1380013");
        assertEquals("138 0013", field.getText().toString());
        type(field, "8000");
        assertEquals("138 0013 8000", field.getText().toString());
        assertEquals(field.length(), field.getSelectionEnd());
        assertEquals("13800138000", field.getPhoneNumber());

        // Another country writes the same field its own way; no code leaves the digits plain.
        field.setText("");
        field.setCountryCode("1");
        type(field, "2025550123");
        assertEquals("(202) 555-0123", field.getText().toString());
        field.setCountryCode("");
        assertEquals("2025550123", field.getText().toString());
    }
}
