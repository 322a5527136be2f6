package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.bean.SlideSceneResource;

/**
 * Result of a shared slide image upload; data is the resource passed in.
 */
public class SlideResourceUploadEvent extends BaseEvent<SlideSceneResource> {

    public SlideResourceUploadEvent(SlideSceneResource resource) {
        setData(resource);
    }
}
