// Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipelineFactory (small working
// replacement of Fresco): holds the main disk cache that Fresco.initialize sets up.
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.DiskStorageCache;

public class ImagePipelineFactory {

    private static ImagePipelineFactory instance;

    private final DiskStorageCache mainDiskStorageCache;

    private ImagePipelineFactory(ImagePipelineConfig config) {
        mainDiskStorageCache = new DiskStorageCache(config.getMainDiskCacheDir());
    }

    public static synchronized void initialize(ImagePipelineConfig config) {
        instance = new ImagePipelineFactory(config);
    }

    public static synchronized boolean hasBeenInitialized() {
        return instance != null;
    }

    /**
     * As in Fresco, it is an error to ask before Fresco.initialize has run.
     */
    public static synchronized ImagePipelineFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ImagePipelineFactory was not initialized!");
        }
        return instance;
    }

    public DiskStorageCache getMainDiskStorageCache() {
        return mainDiskStorageCache;
    }
}
