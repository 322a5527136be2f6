package me.torrenor.mobileedu.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Phone numbers and country calling codes in the forms the server and the screens use.
 */
public class PhoneFormatterFactory {

    /**
     * The calling code as four digits with leading zeros, the form the server keys regions by:
     * "86", "+86" and "0086" all give "0086", "1" gives "0001". Null or a code without digits gives
     * "".
     */
    public static String getCountryCodeFourDigits(String countryCode) {
        String digits = formatNumberOnlyDigits(countryCode);
        if (digits.length() == 0) {
            return "";
        }
        digits = Utils.removePhoneStartZero(digits);
        if (digits.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < 4; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    /**
     * Only the digits of the number: "+86 138-0013 8000" gives "8613800138000". Null gives "".
     */
    public static String formatNumberOnlyDigits(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The number as written in its country, after "+code": ("86", "13800138000") gives
     * "+86 138 0013 8000", ("1", "2025550123") gives "+1 202-555-0123". A number the country's
     * plan does not know is shown as "+code number".
     */
    public static String formatWithCountryCode(String countryCode, String number) {
        String code = Utils.removePhoneStartZero(formatNumberOnlyDigits(countryCode));
        String digits = formatNumberOnlyDigits(number);
        if (code.length() == 0) {
            return digits;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phone = util.parse("+" + code + digits, null);
            if (util.isValidNumber(phone)) {
                return util.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (NumberParseException e) {
            Utils.debug("formatWithCountryCode " + e.getMessage());
        }
        return "+" + code + " " + digits;
    }
}
