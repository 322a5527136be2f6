/*
 * Four ordered stages of a game update, from awaiting confirmation through holding and installing
 * to the final update.
 */
package me.torrenor.mobileedu.constant;

public enum GameUpdateType {
    /**
     * 游戏更新提示等待
     */
    GAME_NEED_CONFIRM,
    /**
     * 游戏等待更新状态
     */
    GAME_HOLD,
    /**
     * 下载安装
     */
    GAME_INSTALL,
    /**
     * 安装完成更新
     */
    GAME_UPDATE


}
