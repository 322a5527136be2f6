package me.torrenor.mobileedu.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

/**
 * Static helpers used across the app: logging, null checks, the double-click guard, keyboard,
 * SMS and market intents, hashing and small string rules.
 */
public class Utils {

    private static final String TAG = "TorreNor";

    /**
     * Two taps under the same key closer than this count as one.
     */
    public static final long FAST_CLICK_INTERVAL = 500;

    private static final String DEFAULT_CLICK_KEY = "default";

    /**
     * Last accepted tap time (elapsed realtime) for each guard key.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<String, Long>();

    /**
     * Added to a picture url to ask the image server for its thumbnail.
     */
    private static final String THUMB_PARAM = "thumb=1";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * A format that does not match its arguments is logged as the bare format.
     */
    public static void debugFormat(String format, Object... args) {
        String msg;
        try {
            msg = String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            msg = String.valueOf(format);
        }
        Log.d(TAG, msg);
    }

    /**
     * Null, an empty string, an empty collection, map or array.
     */
    public static boolean isNull(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotNull(Object value) {
        return !isNull(value);
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_CLICK_KEY);
    }

    /**
     * True when the previous accepted tap under this key came less than FAST_CLICK_INTERVAL ago.
     * Only accepted taps restart the window, so steady fast tapping gets one through per interval.
     */
    public static boolean isFastDoubleClick(String key) {
        long now = SystemClock.elapsedRealtime();
        synchronized (lastClickTimes) {
            Long last = lastClickTimes.get(key);
            if (last != null && now - last < FAST_CLICK_INTERVAL) {
                return true;
            }
            lastClickTimes.put(key, now);
            return false;
        }
    }

    /**
     * Hides the soft keyboard from the given view, or from the focused view when it is null.
     */
    public static void autoCloseKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        if (context == null || isNull(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isAppForground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    /**
     * The members' names joined with ", "; the member whose id is myUid is named "you".
     */
    public static String getContactsName(Context context, String myUid, DuduContact[] contacts) {
        StringBuilder sb = new StringBuilder();
        if (contacts == null) {
            return "";
        }
        for (DuduContact contact : contacts) {
            if (contact == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            if (myUid != null && myUid.equals(contact.getDuduUid())) {
                sb.append(context.getString(R.string.group_showname_you));
            } else {
                sb.append(contact.getShowName());
            }
        }
        return sb.toString();
    }

    /**
     * Null-safe: null gives "".
     */
    public static String toLowerCase(String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }

    /**
     * An ASCII letter, as pinyin initials are; "#" and digits are not.
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * The phone number as the server compares it when contacts are uploaded "hashed": the MD5 hex of
     * its digits. Null gives "".
     */
    public static String mobileEncode(String number) {
        if (number == null) {
            return "";
        }
        return getMD5(number.replaceAll("[^0-9]", ""));
    }

    public static String removePhoneStartZero(String number) {
        if (number == null) {
            return "";
        }
        int i = 0;
        while (i < number.length() && number.charAt(i) == '0') {
            i++;
        }
        return number.substring(i);
    }

    /**
     * The thumbnail of a picture url; an empty url is returned as it is.
     */
    public static String getThumbUrl(String url) {
        if (isNull(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + THUMB_PARAM;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null gives "".
     */
    public static String getMD5(String value) {
        if (value == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(value.getBytes(Charset.forName("UTF-8")));
            return HexUtil.byteArrayToHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Opens this app's page in the market app. Nothing happens when no market is installed.
     */
    public static void showMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            debug("showMarket no market app");
        }
    }

    /**
     * Opens the SMS app addressed to every number, with the text filled in. Throws
     * ActivityNotFoundException when there is no SMS app.
     */
    public static void sendSms(Context context, List<String> numbers, String body) {
        StringBuilder to = new StringBuilder();
        if (numbers != null) {
            for (String number : numbers) {
                if (isNull(number)) {
                    continue;
                }
                if (to.length() > 0) {
                    to.append(';');
                }
                to.append(number);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", body);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The vendor system's own version (EMUI, MIUI, ...) when it has one, else the Android release.
     */
    public static String getSubVersion() {
        String[] keys = {"ro.build.version.emui", "ro.miui.ui.version.name", "ro.build.version.opporom",
                "ro.vivo.os.version"};
        for (String key : keys) {
            String value = getSystemProperty(key);
            if (!isNull(value)) {
                return value;
            }
        }
        return Build.VERSION.RELEASE;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The time of a conversation's last item: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd".
     */
    public static String getTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    /**
     * Forgets the signed-in user: the stored profile and the session. The last session id
     * (LastSessionSP) is kept for the next sign-in.
     */
    public static void clearLastUserInfo() {
        Context context = currentApplication();
        if (context == null) {
            return;
        }
        new UserInfoSP_(context).clear();
        new SessionSP_(context).clear();
    }

    /**
     * The running Application (MainApp), for the helpers here that are called without a context.
     * Read from the framework's ActivityThread rather than from MainApp_, so that this class does
     * not need the application class to build.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            debug("currentApplication " + e);
            return null;
        }
    }
}
