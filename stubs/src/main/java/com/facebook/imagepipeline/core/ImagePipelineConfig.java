// Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipelineConfig (small working
// replacement of Fresco). The main disk cache lives in "image_cache" under the app's cache
// directory, as in Fresco.
package com.facebook.imagepipeline.core;

import android.content.Context;

import java.io.File;

public class ImagePipelineConfig {

    private final File mainDiskCacheDir;

    private ImagePipelineConfig(Context context) {
        mainDiskCacheDir = new File(context.getApplicationContext().getCacheDir(), "image_cache");
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public File getMainDiskCacheDir() {
        return mainDiskCacheDir;
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(context);
        }
    }
}
