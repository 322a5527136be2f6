package me.torrenor.mobileedu.constant;

/**
 * Page indices start at 1; the OEM identifiers are lowercase strings.
 */
public interface GuildPageConstant {
    // <<< guild page
    int STARTUP_PAGE         = 1;
    int PERMISSION_PAGE      = 2;
    // guild page >>>

    // <<< oem
    String HUAWEI            = "huawei";
    String SAMSUNG           = "samsung";
    // oem >>>
}
