// Stand-in for Fresco's com.facebook.common.util.UriUtil (part of a small working replacement of
// the Fresco image library; its 0.9 AARs are not usable on this class path).
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {

    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String LOCAL_FILE_SCHEME = "file";
    public static final String LOCAL_RESOURCE_SCHEME = "res";

    private UriUtil() {
    }

    public static boolean isNetworkUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme);
    }

    public static boolean isLocalFileUri(Uri uri) {
        return uri != null && LOCAL_FILE_SCHEME.equals(uri.getScheme());
    }

    public static boolean isLocalResourceUri(Uri uri) {
        return uri != null && LOCAL_RESOURCE_SCHEME.equals(uri.getScheme());
    }
}
