package me.torrenor.mobileedu.constant;

import android.os.Environment;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * App-wide values: the file servers (read from the server list at login), the web-link pattern
 * of chat texts, and the path of the picker's "all images" folder.
 */
public class Constant {

    /**
     * The main and the backup file server; empty until the server list has been read.
     */
    public static String SERVER_URL_TORRENOR_UPLOAD = "";
    public static String SERVER_URL_TORRENOR_UPLOAD_BACK = "";

    /**
     * Web addresses in chat texts, made into links.
     */
    public static final Pattern PATTERN_WEB_URLS = Patterns.WEB_URL;

    /**
     * The image picker's first folder, which holds every image.
     */
    public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
}
