/*
 * Declares app-level system actions. These are file server config, client upgrades, config checks,
 * server URL lookup, avatar upload, locale change, TCP login, location, setting config, nickname
 * and score posts, account checks, file deletion and an exclusive function list. Every method
 * returns void.
 */
package me.torrenor.mobileedu.actions.interfaces;

import java.util.Locale;

public interface ISystemActions {
    void readFileServerConfig();

    void updateClientVersionUpgrade();

    void checkConfigUpdate();

    void updateSave(int i, String string);

    void doGetServerUrl(String string, String string1);

    void uploadAvatar(String uid);

    void update(boolean hasImmediateVal, String extra);

    void phoneCapacity();

    void updateLocale(Locale locale);

    /**
     * Takes the uid and password used to log in to the TCP server.
     */
    void loginToTcpServer(String uid, String password);

    void getDeviceTraversing(String id);

    void getLocation();

    void getSettingConfig(int needUpdate);

    void postUpdateAccountNickname(String accountName, String oldNickname);

    void postUpdateUserScore(String content, String extra, int type);

    void isExistAccountId(String accountName);

    void deleteFile(String name);

    void getExclusiveFunctionList();
}
