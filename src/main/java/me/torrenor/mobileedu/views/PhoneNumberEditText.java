package me.torrenor.mobileedu.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import me.torrenor.mobileedu.util.PhoneFormatterFactory;

/**
 * A phone number field that formats the number as it is typed, the way the country of the calling
 * code set by {@link #setCountryCode} writes it: with "86", "13800138000" shows "138 0013 8000";
 * with "1", "2025550123" shows "(202) 555-0123". Without a known code the digits stay plain.
 */
public class PhoneNumberEditText extends EditText {

    private String countryCode = "";
    private boolean formatting;

    public PhoneNumberEditText(Context context) {
        super(context);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reformat(s);
            }
        });
    }

    /**
     * The calling code the number is formatted for, e.g. "86" or "+86"; the text is formatted again.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = PhoneFormatterFactory.formatNumberOnlyDigits(countryCode);
        reformat(getText());
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The number's digits only, without the formatting.
     */
    public String getPhoneNumber() {
        return PhoneFormatterFactory.formatNumberOnlyDigits(getText().toString());
    }

    private void reformat(Editable s) {
        if (formatting || s == null) {
            return;
        }
        String text = s.toString();
        String formatted = format(countryCode, PhoneFormatterFactory.formatNumberOnlyDigits(text));
        if (formatted.equals(text)) {
            return;
        }
        // The cursor stays behind the same number of digits as before.
        int cursor = Math.max(0, Math.min(getSelectionEnd(), text.length()));
        int digitsBefore = PhoneFormatterFactory.formatNumberOnlyDigits(text.substring(0, cursor)).length();
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        int pos = 0;
        for (int seen = 0; pos < formatted.length() && seen < digitsBefore; pos++) {
            if (Character.isDigit(formatted.charAt(pos))) {
                seen++;
            }
        }
        setSelection(Math.min(pos, getText().length()));
    }

    /**
     * The digits as the country of the calling code writes them while typing; the digits unchanged
     * when the code is empty or not a country's.
     */
    static String format(String countryCode, String digits) {
        if (countryCode == null || countryCode.length() == 0 || digits.length() == 0) {
            return digits;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region;
        try {
            region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        } catch (NumberFormatException e) {
            return digits;
        }
        if ("ZZ".equals(region)) {
            return digits;
        }
        AsYouTypeFormatter formatter = util.getAsYouTypeFormatter(region);
        String out = digits;
        for (int i = 0; i < digits.length(); i++) {
            out = formatter.inputDigit(digits.charAt(i));
        }
        return out;
    }
}
