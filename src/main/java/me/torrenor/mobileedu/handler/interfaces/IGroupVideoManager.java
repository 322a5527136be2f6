package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;

/**
 * Every method is keyed by a groupId string. Per group it holds three separate records: the video
 * screen with its show type, the running GroupVideoResult and the VideoSceneInfo call scene. The
 * final modifier on isGroupActivity has no effect in an interface declaration, and implementations
 * may leave it out.
 */
public interface IGroupVideoManager {

    /**
     * 管理群视频群界面的Activity
     * @param groupId           群id
     * @param isGroupActivity   是否是群聊天页面
     */
    void addOneGroupVideo(String groupId, final boolean isGroupActivity);

    /**
     * 移除管理的群视频界面的Activity
     * @param groupId   群id
     */
    void removeOneGroupVideo(String groupId);

    /**
     * 判断是否有群视频界面的Activity被管理
     * @param groupId   群id
     * @return  是否有群视频界面的Activity被管理
     */
    boolean hasGroupVideo(String groupId);

    /**
     * 是Activity群界面，还是群聊天界面
     * @param groupId   群id
     * @return  类型
     */
    boolean getShowType(String groupId);

    /**
     * 有正在进行中的群视频
     * @param groupId           群id
     * @param resultInfo        群视频对象
     */
    void addOneGroupVideoInformation(String groupId, GroupVideoResult resultInfo);

    /**
     * 群视频已经结束
     * @param groupId           群id
     */
    void removeOneGroupVideoInformation(String groupId);

    /**
     * 获取群视频对象
     * @param groupId           群id
     * @return                  群视频对象
     */
    GroupVideoResult getGroupVideoInformation(String groupId);

    /**
     * 群视频剧本发生变化
     * @param groupId           群id
     * @param videoSceneInfo    群视频剧本对象
     */
    void addOneGroupCallSceneInformation(String groupId, VideoSceneInfo videoSceneInfo);

    /**
     * 群视频剧本不存在
     * @param groupId           群id
     */
    void removeOneGroupCallSceneInformation(String groupId);

    /**
     * 是否有此群视频剧本
     * @param groupId   群id
     * @return          是否有此群视频剧本
     */
    boolean hasCallScene(String groupId);

    /**
     * 获取群视频剧本对象
     * @param groupId   群id
     * @return          群视频剧本对象
     */
    VideoSceneInfo getGroupCallSceneInformation(String groupId);

    /**
     * 删除该群在管理里面所有的信息
     * @param groupId                   群id
     */
    void removeOneGroupAllInfo(String groupId);

}
