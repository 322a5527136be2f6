package me.torrenor.mobileedu.model;

import java.io.File;

/**
 * A background behind the costume: its name and its path, either an image file or a folder
 * holding one.
 */
public class CostumeBackground {

    private String name;
    private String path;

    public CostumeBackground(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The image file: the path itself, or the first .png or .jpg in the folder (by name); null
     * when the folder has none.
     */
    public String getImage() {
        File file = new File(path);
        if (!file.isDirectory()) {
            return path;
        }
        File[] images = file.listFiles((dir, fileName) -> {
            String lower = fileName.toLowerCase(java.util.Locale.US);
            return lower.endsWith(".png") || lower.endsWith(".jpg");
        });
        if (images == null || images.length == 0) {
            return null;
        }
        java.util.Arrays.sort(images);
        return images[0].getAbsolutePath();
    }
}
