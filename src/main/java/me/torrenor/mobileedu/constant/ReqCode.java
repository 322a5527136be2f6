/*
 * Request codes for activity results; a returned result is matched to its request only by this
 * number, so no two constants may share a value. Codes are grouped in blocks (500s, 600s, 700s,
 * 800s, 900s, 1000s); in the 500s block 509 and 510 are still free.
 */
package me.torrenor.mobileedu.constant;

public class ReqCode {
    /** Activity 跳转标识位 */
    public static final int CHOOSE_COUNTRY = 500;
    public static final int CREATE_GROUP   = 501;
    /** 选择添加联系人的方式，手机／短号 */
    public static final int ADD_PHONE      = 502;
    public static final int EDIT_INFO      = 503;
    public static final int CAMERA         = 504;
    public static final int GALLERY        = 505;
    public static final int CROP_IMG       = 506;
    public static final int SWITCH_USER = 507;
    public static final int IMAGE_EDIT = 508;
    /**
     * Out of order: 513 falls between FORWARD at 512 and ABOUT at 514.
     */
    public static final int EDIT_AVATAR     = 513;

    public static final int FORWARD = 512;
    public static final int CALL = 516;
    public static final int CHAT = 517;
    public static final int PREVIEW = 518;
    public static final int WEBVIEW = 519;

    /**
     * 511 fills the gap between IMAGE_EDIT at 508 and FORWARD at 512.
     */
    public static final int CONV_SETTING = 511;

    /**
     * 跳转关于页面、跳转隐私页面
     */
    public static final int ABOUT = 514;
    public static final int PRIVCY = 515;

    /** 选择背景 */
    public static final int CHOOSE_BACKGROUND = 1001;
    /**
     * 选择@那个人
     */
    public static final int CHOOSE_AT_CONTACTS = 1002;
    /** 群资料编辑页面 */
    public static final int GROUP_INFO_EDIT = 1003;
    /**
     * 选择面部模版
     */
    public static final int FACE_TEMPLATE_PICK = 1004;

    /**
     * 群视频直播分享到其他聊天
     */
    public static final int REQUEST_CODE_SEND_GROUP_VIDEO_TO_OTHERS =  1005;
    /**
     * Continues the 1001 to 1006 run.
     */
    public static final int PPT_SELECT_IMG        = 1006;


    /**
     * 跳转到设置页面的请求码
     */
    public static final int REQUEST_CODE_SETTING = 701;


    /** 扫描二维码 */
    public static final int CAPTURE_QRCODE = 702;
    /** 名片信息 */
    public static final int CONTACT_INFO = 703;


    /** file chooser */
    public static final int FILE_CHOOSER   = 601;


    /**
     * The 600 to 602 block is shared with FILE_CHOOSER; SETTING here is 602, a different number
     * from REQUEST_CODE_SETTING at 701.
     */
    public static final int DEFAULT        = 600;
    public static final int SETTING        = 602;


    /** 验证修改号码（跳转到输入新账号页） */
    public static final int MODIFY_NEW_ACCOUNT = 901;

    /**
     * Alone in the 800s; the 900s hold only MODIFY_NEW_ACCOUNT.
     */
    public static final int SELECT_MOJING_MODLE = 801;
}
