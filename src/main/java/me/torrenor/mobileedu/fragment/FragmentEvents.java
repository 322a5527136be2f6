/*
 * Holds integer event codes used to signal navigation and state changes between fragments and
 * their host. The codes are plain static constants, and every value across the shown groups is
 * distinct.
 */
package me.torrenor.mobileedu.fragment;

public class FragmentEvents {
    /**
     * Codes 1 to 9 cover moving between the register, login, verify and avatar steps.
     */
    public static final int EVENT_GOTO_REGISTER = 1;
    public static final int EVENT_GOTO_LOGIN = 2;
    public static final int EVENT_REGISTER_FRAGMENT_NEXT = 3;
    public static final int EVENT_LOGIN_FRAGMENT_NEXT = 4;
    public static final int EVENT_NEXT_BUTTON_ENABLE = 5;
    public static final int EVENT_VERIFY_FRAGMENT_NEXT_ENABLE = 6;
    public static final int EVENT_VERIFY_FRAGMENT_NEXT = 7;
    public static final int EVENT_VERIFY_REGISTER_NEXT = 8;
    public static final int EVENT_VERIFY_AVATAR_NEXT = 9;

    // for userinfo change
    public static final int EVENT_USERINFO_CHANGED = 300;
    /**
     * Codes 300 and 301 form a separate block, apart from the step codes and the main-screen
     * codes.
     */
    public static final int EVENT_LOGOUT = 301;

    //main
    public static final int EVENT_GOTO_LOCAL_CONTACT_FRAGMENT = 21;
    /**
     * Codes 21 to 30 belong to the main-screen group, which continues from the constant above.
     */
    public static final int EVENT_GOTO_QRCODE_FRAGMENT = 22;
    public static final int EVENT_GOTO_RADAR_FRAGMENT = 23;
    public static final int EVENT_CONTACT_SEARCH_RESULT_FRAGMENT = 24;
    public static final int EVENT_CONTACT_GROUP = 25;
    public static final int EVENT_SEARCH_CONTACT_ENABLE = 26;
    public static final int EVENT_SEND_REQUEST_SUCCESS = 27;
    public static final int EVENT_NEW_CONTACT_TO_CHAT = 28;
    public static final int EVENT_SELECT_CONTACT_NEXT = 29;
    public static final int EVENT_NEW_CONTACT_DETAIL = 30;
}
