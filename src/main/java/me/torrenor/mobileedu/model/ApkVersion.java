package me.torrenor.mobileedu.model;

/**
 * A version of the app as the update check compares it. The Android update host's address carries
 * the newest version in its last three numbers, x.main.minor.patch (os 1, Android); the installed
 * version name is main.minor.patch. subVersion is minor * 1000 + patch, so 3.2.10 is after 3.2.9.
 */
public class ApkVersion {

    private int os;
    private int main;
    private int subVersion;
    private String fullVersion;

    private ApkVersion(int os, int main, int minor, int patch) {
        this.os = os;
        this.main = main;
        this.subVersion = minor * 1000 + patch;
        this.fullVersion = main + "." + minor + "." + patch;
    }

    /**
     * From an IPv4 address such as "127.3.2.5" (version 3.2.5 for Android). Throws when it is not four
     * parts or the last three are not numbers.
     */
    public static ApkVersion getByIp(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("Not a version address: " + ip);
        }
        return new ApkVersion(1, Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    /**
     * From a version name such as "3.2.5" or "3.2.5-debug"; a missing or unreadable part counts
     * as 0.
     */
    public static ApkVersion getByVersion(String versionName) {
        int[] numbers = new int[3];
        if (versionName != null) {
            String[] parts = versionName.split("\\.");
            for (int i = 0; i < numbers.length && i < parts.length; i++) {
                numbers[i] = leadingNumber(parts[i]);
            }
        }
        return new ApkVersion(1, numbers[0], numbers[1], numbers[2]);
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    public int getOs() {
        return os;
    }

    public int getMain() {
        return main;
    }

    public int getSubVersion() {
        return subVersion;
    }

    /**
     * "main.minor.patch".
     */
    public String getFullVersion() {
        return fullVersion;
    }
}
