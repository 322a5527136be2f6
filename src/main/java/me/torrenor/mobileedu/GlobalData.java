/*
 * Holds one process-wide byte buffer for capture data, with every access synchronized on the
 * class.
 */
package me.torrenor.mobileedu;

public class GlobalData {

    private static byte capture_data[];

    public static synchronized byte[] getCapture_data() {

        if (capture_data == null) {
            return null;
        }
        // Returns the stored array itself, so callers and later setters share the same bytes.
        return capture_data;
    }

    public static synchronized void setCapture_data(byte capture_data_src[]) {

        // The existing buffer is reused when lengths match. For example, two 4-byte sets share one
        // array, and a later 6-byte set allocates a new one.
        if (capture_data == null || capture_data.length != capture_data_src.length) {
            capture_data = new byte[capture_data_src.length];
        }

        System.arraycopy(capture_data_src, 0, capture_data, 0, capture_data_src.length);
    }

    public static synchronized void clear() {
        capture_data = null;
    }

}
