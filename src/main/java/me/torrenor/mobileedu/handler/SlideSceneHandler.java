package me.torrenor.mobileedu.handler;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.handler.interfaces.ISlideSceneHandler;

import org.androidannotations.annotations.EBean;

/**
 * The slides of the scene shown in the call: one resource per page, pages numbered from 0 in
 * order. Slides picked here start as local files (uploaded by the resource itself); slides
 * received from the presenter come with their url. The current page is the one last received, or
 * the first after slides are picked.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SlideSceneHandler implements ISlideSceneHandler {

    private final List<SlideSceneResource> resources = new ArrayList<>();
    private String sceneId;
    private int currentPage;

    /**
     * Keeps the resource as its page (replacing another one of that page) and makes it the current
     * page; false when an equal one is already there.
     */
    @Override
    public synchronized boolean addOneResource(SlideSceneResource slideSceneResource) {
        if (slideSceneResource == null) {
            return false;
        }
        currentPage = slideSceneResource.getPageNumber();
        for (int i = 0; i < resources.size(); i++) {
            SlideSceneResource resource = resources.get(i);
            if (resource.getPageNumber() == slideSceneResource.getPageNumber()) {
                if (resource.equals(slideSceneResource)) {
                    return false;
                }
                resources.set(i, slideSceneResource);
                return true;
            }
        }
        resources.add(slideSceneResource);
        return true;
    }

    /**
     * Replaces the slides with these images (pages 0 on) and shows the first.
     */
    @Override
    public synchronized void addSlideImages(String[] imagesPaths) {
        resources.clear();
        currentPage = 0;
        addMoreSlideImages(imagesPaths);
    }

    /**
     * Adds the images after the slides there are; every slide then knows the new page count and
     * whether it is the first or the last.
     */
    @Override
    public synchronized void addMoreSlideImages(String[] imagesPaths) {
        if (imagesPaths == null) {
            return;
        }
        for (String path : imagesPaths) {
            resources.add(new SlideSceneResource(path, null, sceneId, resources.size(), 0, false));
        }
        for (int i = 0; i < resources.size(); i++) {
            SlideSceneResource resource = resources.get(i);
            resource.setTotalPageNumber(resources.size());
            resource.setIsFirstResource(i == 0);
            resource.setIsLastResource(i == resources.size() - 1);
        }
    }

    @Override
    public synchronized SlideSceneResource getOneResourceByPage(int page) {
        for (SlideSceneResource resource : resources) {
            if (resource.getPageNumber() == page) {
                return resource;
            }
        }
        return null;
    }

    @Override
    public synchronized int getResourcesSize() {
        return resources.size();
    }

    @Override
    public synchronized SlideSceneResource getCurrentPageSlidImage() {
        return getOneResourceByPage(currentPage);
    }

    /**
     * Ends the scene here: no slides and no scene id.
     */
    @Override
    public synchronized void clearAllImages() {
        resources.clear();
        currentPage = 0;
        sceneId = null;
    }

    @Override
    public synchronized String getSceneId() {
        return sceneId;
    }

    /**
     * The slides there are belong to this scene too.
     */
    @Override
    public synchronized void setSceneId(String sceneId) {
        this.sceneId = sceneId;
        for (SlideSceneResource resource : resources) {
            resource.setSceneId(sceneId);
        }
    }
}
