/*
 * Settings and paths for the magic mirror feature: an on/off flag, names of assets bundled with
 * the app, and a folder tree on external storage. The storage paths are built by joining strings
 * when the class is first initialized, so they reflect the storage location at that moment.
 */
package me.torrenor.mobileedu.constant;

import android.os.Environment;

public class MagicMojinConstant {

    /**
     * 魔镜功能开关，默认为关闭
     */
    public static final boolean MAGIC_MOJIN_OFF                = true;
    // assets 中的魔镜模型
    public static final String  ASSET_MAGIC_MOJIN_DIR          = "magic_mojin";
    public static final String  ASSET_MAGIC_MOJIN              = "magic_mojin.zip";
    public static final int     ASSET_VERSION                  = 20141208;

    /**
     * Same text as MODEL_ID_1 followed by .zip, so the two must change together.
     */
    public static final String  ASSET_MAGIC_MOJIN_MODEL_1      = "00000000000000000000000000000000.zip";

    public static final String  MODEL_ID_1                     = "00000000000000000000000000000000";

    public static final String  DEFAULT_MOJIN_FILE_NAME        = "0.fd";
    public static final String  MGIC_THUMB_FILE_NAME           = "thumb.jpg";
    /**
     * Not a compile-time constant, so it is computed when the class is initialized by asking
     * Environment for the external storage path; it ends in '/', so the fields below append folder
     * names directly.
     */
    public static final String  MAGIC_MOJIN_ROOT_DIR           = Environment.getExternalStorageDirectory().getPath()
                                                                       + "/torrenor/";
    /**
     * Root plus magic_mojin/; the record file and thumbnail path below sit inside it, and the
     * thumbnail path's %s takes a folder name, e.g. m1 gives .../magic_mojin/m1/thumb.jpg.
     */
    public static final String  MAGIC_MOJIN_PACKAGE_DIR        = MAGIC_MOJIN_ROOT_DIR + "magic_mojin/";
    /**
     * 魔镜本地记录文件
     */
    public static final String  LOCAL_MAGIC_MOJIN_RECORD       = MAGIC_MOJIN_ROOT_DIR + "magic_mojin/mojing.ini";
    /**
     * 魔镜本地缩略图路径
     */
    public static final String  MAGIC_LOCAL_THUMB_PATH         = MAGIC_MOJIN_PACKAGE_DIR + "%s/thumb.jpg";

    /**
     * Relative folder names, each ending in '/'; nothing here joins them to a base path.
     */
    public static final String  RECORD_VIDEO_DIR               = "mojin_video/";
    public static final String  RECORD_ADUIO_DIR               = "mojin_audio/";
    public static final String  RECORD_RESULT_MP4_DIR          = "mojin_result/";

    /**
     * Written as 15 * 1000 = 15 000; the two values below carry no unit in their definitions.
     */
    public static final long    MAX_RECORD_TIME                = 15 * 1000;
    public static final long    LONG_CLICK_INTERNAL            = 400;
    public static final long   DEFAULT_START_RECORD_TIME       = 15;
}
