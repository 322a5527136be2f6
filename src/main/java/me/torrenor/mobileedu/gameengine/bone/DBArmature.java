package me.torrenor.mobileedu.gameengine.bone;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.model.Costume;

/**
 * An armature of a project: its bones, its first skin (whose slots follow the bones) and its
 * animations, each parsed the first time it is asked for. One animation plays at a time; the
 * project's renderer drives it frame by frame.
 */
public class DBArmature {
    public static final String TEXTURE_FOLDER = "texture";
    public static final String TEXTURE2_FOLDER = "texture2";

    private final DBProject project;
    private final JsonArmatureData data;
    private final Map<String, Bone> bones = new LinkedHashMap<>();
    private final DBSkin skin;
    private final Map<String, DBAnimation> animations = new ConcurrentHashMap<>();
    private final Map<String, Integer> displayIndexes = new HashMap<>();
    private DBAnimation currentAnimation;
    private volatile boolean loadCancelled;

    public DBArmature(DBProject project, JsonArmatureData data) {
        this.project = project;
        this.data = data;
        if (data.getBone() != null) {
            for (JsonBoneData boneData : data.getBone()) {
                bones.put(boneData.getName(), new Bone(this, boneData));
            }
            for (JsonBoneData boneData : data.getBone()) {
                if (boneData.getParent() != null && bones.containsKey(boneData.getParent())) {
                    bones.get(boneData.getName()).setParent(bones.get(boneData.getParent()));
                }
            }
        }
        update();
        if (data.getSkin() != null && data.getSkin().length > 0) {
            skin = new DBSkin(this, data.getSkin()[0]);
        } else {
            skin = new DBSkin();
            skin.setArmature(this);
        }
        if (data.getSlot() != null) {
            JsonSlotEntryData[] slotEntries = data.getSlot();
            for (int i = 0; i < slotEntries.length; i++) {
                JsonSlotEntryData entry = slotEntries[i];
                displayIndexes.put(entry.getName(), entry.getDisplayIndex());
                DBSlot slot = skin.getSlots().get(entry.getName());
                if (slot != null) {
                    slot.setZ(entry.getZ() != null ? entry.getZ() : i);
                    Bone parent = bones.get(entry.getParent());
                    if (parent != null) {
                        slot.setParent(parent);
                    }
                }
            }
        }
        resetDisplayIndex();
    }

    public DBProject getProject() {
        return project;
    }

    public String getName() {
        return data.getName();
    }

    /**
     * Design pixels to surface pixels, from the width of the project's rect.
     */
    public float getScaleFactor() {
        return DBProject.getScale(project.getBorderRect().width());
    }

    /**
     * Where a display's image is: "texture/<name>.png" in the costume's folder, or "texture2"
     * when the project uses the second textures.
     */
    File getImageFile(String displayName) {
        Costume costume = project.getCostume();
        String folder = project.isUseTexture2() ? TEXTURE2_FOLDER : TEXTURE_FOLDER;
        return new File(new File(costume == null ? "" : costume.getPath(), folder), displayName + ".png");
    }

    public Map<String, Bone> getBones() {
        return bones;
    }

    public DBSkin getSkin() {
        return skin;
    }

    public Map<String, DBAnimation> getAnimations() {
        return animations;
    }

    public List<GLBaseView> getViews() {
        return skin.getViews();
    }

    /**
     * Stops the playing animation and reads no more images.
     */
    public void cancelLoad() {
        loadCancelled = true;
        DBAnimation animation = currentAnimation;
        currentAnimation = null;
        if (animation != null) {
            animation.interrupt();
        }
        GLBaseRenderer renderer = project.getRenderer();
        if (renderer != null) {
            renderer.deleteDBAnimation(project);
        }
    }

    public boolean isLoadCancelled() {
        return loadCancelled;
    }

    /**
     * Each slot shows the display the armature starts with (and hides the others).
     */
    public void resetDisplayIndex() {
        for (Map.Entry<String, DBSlot> entry : skin.getSlots().entrySet()) {
            Integer index = displayIndexes.get(entry.getKey());
            int shown = index == null ? 0 : index;
            List<DBDisplay> displays = entry.getValue().getDisplays();
            for (int i = 0; i < displays.size(); i++) {
                displays.get(i).getGlBaseFrame().setActive(i == shown);
            }
        }
    }

    /**
     * Parses the named animation into getAnimations(); null when the armature has none by that
     * name. An animation BoneUtils has moved to its own file is read from there.
     */
    public DBAnimation parseAnimation(String name) {
        JsonAnimationData[] list = data.getAnimation();
        if (list == null || name == null) {
            return null;
        }
        for (JsonAnimationData animationData : list) {
            if (name.equals(animationData.getName())) {
                JsonAnimationData full = animationData;
                if (animationData.getBone() == null && animationData.getSlot() == null) {
                    JsonAnimationData divided = BoneUtils.readDividedAnimation(project.getCostume(), getName(), name);
                    if (divided != null) {
                        full = divided;
                    }
                }
                DBAnimation animation = new DBAnimation(this, full);
                animations.put(name, animation);
                return animation;
            }
        }
        return null;
    }

    /**
     * Plays a parsed animation from its start, in place of the one playing (which stops without
     * telling its end); null when it has not been parsed.
     */
    public DBAnimation playAnimation(String name) {
        DBAnimation animation = name == null ? null : animations.get(name);
        if (animation == null) {
            return null;
        }
        DBAnimation previous = currentAnimation;
        currentAnimation = animation;
        if (previous != null && previous != animation) {
            previous.interrupt();
        }
        GLBaseRenderer renderer = project.getRenderer();
        if (renderer != null) {
            renderer.addDBAnimation(project, animation);
        }
        animation.reStart();
        return animation;
    }

    public DBAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    /**
     * Every bone loses its animation offset (it takes effect at the next update).
     */
    void resetBonesAnimation() {
        for (Bone bone : bones.values()) {
            bone.setAnimationTransform(null);
        }
    }

    public void setUserName(Costume costume, String userName) {
        skin.setUserName(costume, userName);
    }

    /**
     * Places every bone, and with them the displays.
     */
    public void update() {
        for (Bone bone : bones.values()) {
            if (bone.getParent() == null) {
                bone.update();
            }
        }
    }

    public GLYUVVideoFrame getGLYUVVideoFrame() {
        return skin.getVideoFrame();
    }

    public GLBitmapFrame getMaskFrame() {
        return skin.getMaskFrame();
    }
}
