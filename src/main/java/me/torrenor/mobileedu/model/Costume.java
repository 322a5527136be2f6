package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Random;

/**
 * A costume unpacked in its own folder: the DragonBones data (skeleton.json, and
 * skeleton_soft.json once divided), its thumbnail (thumbnail.png) and its settings (info.json,
 * a CostumeInfo). A missing or unreadable info.json gives the default settings.
 */
public class Costume {

    private static final Random RANDOM = new Random();

    private String name;
    private String path;
    private CostumeInfo costumeInfo;

    public Costume(String name, String path) {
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
     * The DragonBones JSON file, or null when the costume has none.
     */
    public String getJsonFile() {
        File file = new File(path, "skeleton.json");
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Where the divided (smaller) DragonBones JSON is kept; it may not exist yet.
     */
    public String getSoftJsonFile() {
        return new File(path, "skeleton_soft.json").getAbsolutePath();
    }

    public String getThumbnail() {
        return new File(path, "thumbnail.png").getAbsolutePath();
    }

    /**
     * Read once from info.json.
     */
    public synchronized CostumeInfo getCostumeInfo() {
        if (costumeInfo == null) {
            CostumeInfo info = null;
            try {
                byte[] bytes = readFile(new File(path, "info.json"));
                if (bytes != null) {
                    info = JSON.parseObject(new String(bytes, "UTF-8"), CostumeInfo.class);
                }
            } catch (Exception e) {
                info = null;
            }
            costumeInfo = info == null ? new CostumeInfo() : info;
        }
        return costumeInfo;
    }

    private static byte[] readFile(File file) throws java.io.IOException {
        if (!file.isFile()) {
            return null;
        }
        java.io.FileInputStream in = new java.io.FileInputStream(file);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public int getVersion() {
        return getCostumeInfo().getVersion();
    }

    /**
     * The animation a touch of the given kind plays, or null when the costume has none for it.
     */
    public String getAnimationName(int type) {
        String[] animations = getCostumeInfo().getClickAnimations();
        return type >= 0 && type < animations.length ? animations[type] : null;
    }

    /**
     * A random touch kind of this costume; 0 when it has no touch animations.
     */
    public int getRandomClickInt() {
        int count = getCostumeInfo().getClickAnimations().length;
        return count == 0 ? 0 : RANDOM.nextInt(count);
    }
}
