package me.torrenor.mobileedu.handler.interfaces;

/**
 * The role is passed in and returned as a bare int.
 */
public interface IGroupVideoHandler {

    /**
     * 设置群视频通话当前的角色
     * @param identity  身份
     */
    void setCurrentRole(int identity);

    /**
     * 客观判断是否在群视频通话中
     * @return  是否客观判断在群视频
     */
    boolean isInGroupVideo();

    /**
     * 获取当前群视频角色
     * @return  群视频角色
     */
    int getCurrentRole();
}
