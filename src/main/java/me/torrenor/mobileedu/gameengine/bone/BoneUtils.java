package me.torrenor.mobileedu.gameengine.bone;

import com.palmwin.proxy.JsonProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;

/**
 * Splits a costume's DragonBones file so that a project reads only the animations it plays: each
 * animation goes to its own file, and the costume's soft JSON keeps the rest with the animations
 * reduced to their names, lengths and play counts. DBArmature.parseAnimation reads an animation
 * back from its file.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BoneUtils {
    public static final String ANIMATION_FOLDER = "animation";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The soft file is written last (through a temporary file), so once it exists every animation
     * file it relies on does too. Nothing is written when the costume's JSON cannot be read.
     */
    public synchronized void divideJson(Costume costume) {
        if (costume == null || costume.getJsonFile() == null) {
            return;
        }
        try {
            JsonDragonBonesData data = JsonProxy.fromJson(readText(new File(costume.getJsonFile())),
                    JsonDragonBonesData.class);
            if (data == null) {
                Utils.debug("BoneUtils divideJson cannot read " + costume.getJsonFile());
                return;
            }
            for (JsonArmatureData armature : data.getArmature()) {
                JsonAnimationData[] animations = armature.getAnimation();
                if (animations == null) {
                    continue;
                }
                for (int i = 0; i < animations.length; i++) {
                    JsonAnimationData animation = animations[i];
                    writeText(getAnimationFile(costume, armature.getName(), animation.getName()),
                            JsonProxy.toJson(animation));
                    JsonAnimationData stub = new JsonAnimationData();
                    stub.setName(animation.getName());
                    stub.setDuration(animation.getDuration());
                    stub.setPlayTimes(animation.getPlayTimes());
                    animations[i] = stub;
                }
            }
            File soft = new File(costume.getSoftJsonFile());
            File temp = new File(soft.getAbsolutePath() + ".tmp");
            writeText(temp, JsonProxy.toJson(data));
            if (!temp.renameTo(soft)) {
                Utils.debug("BoneUtils divideJson cannot write " + soft.getAbsolutePath());
                temp.delete();
            }
        } catch (IOException e) {
            Utils.debug("BoneUtils divideJson " + e.getMessage());
        }
    }

    /**
     * "animation/<armature>/<animation>.json" in the costume's folder.
     */
    static File getAnimationFile(Costume costume, String armatureName, String animationName) {
        File folder = new File(new File(costume.getPath(), ANIMATION_FOLDER), armatureName == null ? "" : armatureName);
        return new File(folder, animationName + ".json");
    }

    /**
     * Null when the animation has no file of its own or it cannot be read.
     */
    static JsonAnimationData readDividedAnimation(Costume costume, String armatureName, String animationName) {
        if (costume == null) {
            return null;
        }
        File file = getAnimationFile(costume, armatureName, animationName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return JsonProxy.fromJson(readText(file), JsonAnimationData.class);
        } catch (IOException e) {
            Utils.debug("BoneUtils readDividedAnimation " + e.getMessage());
            return null;
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    private static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent.getAbsolutePath());
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(UTF_8));
        } finally {
            out.close();
        }
    }
}
