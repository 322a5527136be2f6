/*
 * Keeps, for each group, the video result, the original call scene and whether the video view is
 * shown large, so callers can store, query and drop them by group id. Each add, get and remove
 * method touches one map only, and removeOneGroupAllInfo clears a group from all three. No method
 * checks its arguments, so a null group id is stored as an ordinary HashMap key.
 */
package me.torrenor.mobileedu.handler;

import java.util.HashMap;

import me.torrenor.mobileedu.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;

import org.androidannotations.annotations.EBean;

/**
 * Singleton holding per-group video state in three maps keyed by groupId. Each map is guarded on
 * reads and writes by its own monitor.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GroupVideoManager implements IGroupVideoManager {

    private HashMap<String, GroupVideoResult> groupVideoInfoList = new HashMap<String, GroupVideoResult>();// 记录视频信息
    private HashMap<String, VideoSceneInfo> groupCallScenesList = new HashMap<String, VideoSceneInfo>();// 记录原始通话房间信息
    private HashMap<String, Boolean> groupVideoShow = new HashMap<String, Boolean>();// 记录视频界面的显示类型，key是 groupId
    // value记录是大屏还是小屏 true大屏 false小屏

    @Override
    public void addOneGroupVideoInformation(String groupId, GroupVideoResult groupVideoResult) {
        synchronized (groupVideoInfoList) {
            groupVideoInfoList.put(groupId, groupVideoResult);
        }
    }

    @Override
    public void removeOneGroupVideoInformation(String groupId) {
        synchronized (groupVideoInfoList) {
            groupVideoInfoList.remove(groupId);
        }
    }

    @Override
    public GroupVideoResult getGroupVideoInformation(String groupId) {
        synchronized (groupVideoInfoList) {
            return groupVideoInfoList.get(groupId);
        }
    }

    /**
     * A group stored with a null GroupVideoResult reports false here, the same as a group that was
     * never added.
     */
    @Override
    public boolean hasGroupVideo(String groupId) {
        synchronized (groupVideoInfoList) {
            return groupVideoInfoList.get(groupId) != null;
        }
    }

    @Override
    public void addOneGroupVideo(String groupId, boolean isBig) {
        synchronized (groupVideoShow) {
            groupVideoShow.put(groupId, isBig);
        }
    }

    @Override
    public void removeOneGroupVideo(String groupId) {
        synchronized (groupVideoShow) {
            groupVideoShow.remove(groupId);
        }
    }

    /**
     * Takes the three locks one after another, never together, so a concurrent reader can see the
     * group gone from one map while it is still present in another.
     */
    @Override
    public void removeOneGroupAllInfo(String groupId) {

        removeOneGroupVideoInformation(groupId);

        removeOneGroupVideo(groupId);

        removeOneGroupCallSceneInformation(groupId);
    }

    @Override
    public boolean getShowType(String groupId) {// true大屏， false小屏
        synchronized (groupVideoShow) {
            // A group with no entry reads as false, the small view, and a stored Boolean is
            // unboxed. Both lookups sit inside the same lock, so the map cannot change between
            // them.
            return groupVideoShow.get(groupId) == null ? false : groupVideoShow.get(groupId);
        }
    }

    @Override
    public void addOneGroupCallSceneInformation(String groupId, VideoSceneInfo callSceneInfo) {
        synchronized (groupCallScenesList) {
            groupCallScenesList.put(groupId, callSceneInfo);
        }
    }

    @Override
    public VideoSceneInfo getGroupCallSceneInformation(String groupId) {
        synchronized (groupCallScenesList) {
            return groupCallScenesList.get(groupId);
        }
    }

    @Override
    public void removeOneGroupCallSceneInformation(String groupId) {
        synchronized (groupCallScenesList) {
            groupCallScenesList.remove(groupId);
        }
    }

    /**
     * As with hasGroupVideo, a null scene stored for a group counts as no scene.
     */
    @Override
    public boolean hasCallScene(String groupId) {
        synchronized (groupCallScenesList) {
            return groupCallScenesList.get(groupId) != null;
        }
    }
}
