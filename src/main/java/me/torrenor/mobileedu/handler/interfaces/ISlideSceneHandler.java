/*
 * Declares slide image resources looked up by int page, with a current page image, a scene id and
 * a clear-all call.
 */
package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.mobileedu.bean.SlideSceneResource;

/**
 * 管理视频通话图片场景
 */
public interface ISlideSceneHandler {

    /**
     * Only the single-resource add returns a boolean; the two path-array adds return nothing.
     */
    boolean addOneResource(SlideSceneResource slideSceneResource);

    void addSlideImages(String[] imagesPaths);

    void addMoreSlideImages(String[] imagesPaths);

    SlideSceneResource getOneResourceByPage(int page);

    int getResourcesSize();

    SlideSceneResource getCurrentPageSlidImage();

    void clearAllImages();

    String getSceneId();

    void setSceneId(String sceneId);
}
