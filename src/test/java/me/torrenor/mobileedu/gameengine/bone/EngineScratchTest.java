package me.torrenor.mobileedu.gameengine.bone;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import me.torrenor.mobileedu.gameengine.opengl.GLAnimator;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobileedu.model.Costume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EngineScratchTest {

    static final String JSON_TEXT = "{\"name\":\"zhi\",\"version\":\"4.5\",\"frameRate\":10,\"isGlobal\":0,\"armature\":[{"
            + "\"name\":\"arm\",\"bone\":[{\"name\":\"root\"},{\"name\":\"body\",\"parent\":\"root\",\"transform\":{\"x\":100,\"y\":0}}],"
            + "\"slot\":[{\"name\":\"bodyslot\",\"parent\":\"body\",\"z\":0},{\"name\":\"face\",\"parent\":\"root\",\"z\":1}],"
            + "\"skin\":[{\"name\":\"\",\"slot\":[{\"name\":\"bodyslot\",\"display\":[{\"name\":\"body\",\"type\":\"image\",\"transform\":{\"x\":0,\"y\":0}}]},"
            + "{\"name\":\"face\",\"display\":[{\"name\":\"face\",\"type\":\"image\"}]}]}],"
            + "\"animation\":[{\"name\":\"breath\",\"duration\":10,\"playTimes\":0,\"bone\":[{\"name\":\"body\",\"frame\":[{\"duration\":10,\"transform\":{\"x\":0}},{\"duration\":0,\"transform\":{\"x\":50}}]}],"
            + "\"slot\":[{\"name\":\"bodyslot\",\"frame\":[{\"duration\":5,\"displayIndex\":0,\"color\":{\"aM\":100}},{\"duration\":5,\"displayIndex\":-1},{\"duration\":0,\"displayIndex\":0}]}]},"
            + "{\"name\":\"bye\",\"duration\":4,\"playTimes\":1}]}]}";

    private Costume makeCostume() throws Exception {
        File dir = Files.createTempDirectory("costume").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "skeleton.json"))) {
            out.write(JSON_TEXT.getBytes("UTF-8"));
        }
        new File(dir, "texture").mkdirs();
        for (String n : new String[]{"body", "face"}) {
            Bitmap b = Bitmap.createBitmap(n.equals("body") ? 40 : 20, 20, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "texture/" + n + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return new Costume("zhi", dir.getAbsolutePath());
    }

    @Test
    public void projectPlays() throws Exception {
        Costume costume = makeCostume();
        JsonDragonBonesData data = JSON.parseObject(JSON_TEXT, JsonDragonBonesData.class);
        assertArrayEquals(new String[]{"breath", "bye"}, data.getAnimations());
        DBProject project = new DBProject(costume, new Rect(0, 0, 750, 1334), data, false, null);
        DBArmature armature = project.getArmature();
        DBDisplay body = armature.getSkin().getSlots().get("bodyslot").getDisplays().get(0);
        System.out.println("body rect " + body.getGlBaseFrame().getBorderRect());
        assertEquals(new Rect(475 - 20, 667 - 10, 475 + 20, 667 + 10), body.getGlBaseFrame().getBorderRect());
        assertNotNull(project.getVideoFrame());
        assertNotNull(project.getMaskFrame());
        assertEquals(3, project.getViews().size());

        final int[] ends = {0};
        DBAnimation anim = project.playAnimation(DBProject.ANIM_BREATH, new DBAnimationListenerAdapter() {
            @Override public void onEnd() { ends[0]++; }
        });
        assertNotNull(anim);
        assertTrue(anim.isRunning());
        SystemClock.sleep(500); // 5 frames at 10 fps
        anim.doAnimation();
        System.out.println("frame " + anim.getCurrentFrame() + " rect " + body.getGlBaseFrame().getBorderRect() + " active " + body.getGlBaseFrame().isActive());
        assertEquals(5, anim.getCurrentFrame());
        assertEquals(new Rect(500 - 20, 657, 520, 677), body.getGlBaseFrame().getBorderRect());
        assertFalse(body.getGlBaseFrame().isActive());
        project.setBorderRect(new Rect(0, 0, 375, 667));
        System.out.println("after resize " + body.getGlBaseFrame().getBorderRect());

        DBAnimation bye = project.playAnimation("bye", null);
        assertNotNull(bye);
        assertFalse(anim.isRunning());
        SystemClock.sleep(1000);
        bye.doAnimation();
        assertTrue(bye.isEnded());
        System.out.println("after bye current=" + armature.getCurrentAnimation().getData().getName());
        assertNull(project.playAnimation(DBProject.ANIM_BREATH, null));
    }

    @Test
    public void divideAndReadBack() throws Exception {
        Costume costume = makeCostume();
        new BoneUtils().divideJson(costume);
        assertTrue(new File(costume.getSoftJsonFile()).isFile());
        String soft = new String(Files.readAllBytes(new File(costume.getSoftJsonFile()).toPath()), "UTF-8");
        System.out.println(soft);
        assertFalse(soft.contains("\"frame\""));
        JsonDragonBonesData data = JSON.parseObject(soft, JsonDragonBonesData.class);
        DBProject project = new DBProject(costume, new Rect(0, 0, 750, 1334), data, false, null);
        DBAnimation anim = project.playAnimation(DBProject.ANIM_BREATH, null);
        assertNotNull(anim);
        SystemClock.sleep(500);
        anim.doAnimation();
        DBDisplay body = project.getArmature().getSkin().getSlots().get("bodyslot").getDisplays().get(0);
        assertEquals(new Rect(480, 657, 520, 677), body.getGlBaseFrame().getBorderRect());
    }

    @Test
    public void colorAndVisibility() throws Exception {
        assertEquals(50, JSON.parseObject("{\"aM\":50,\"rM\":10}", JsonColor.class).getaM());
        assertEquals(10, new DBColor(JSON.parseObject("{\"aM\":50,\"rM\":10}", JsonColor.class)).getRed());
        Costume costume = makeCostume();
        JsonDragonBonesData data = JSON.parseObject(JSON_TEXT, JsonDragonBonesData.class);
        DBProject project = new DBProject(costume, new Rect(0, 0, 750, 1334), data, false, null);
        project.setActive(false);
        project.playAnimation(DBProject.ANIM_BREATH, null);
        for (GLBaseView v : project.getViews()) assertFalse(v.isVisible());
        project.setActive(true);
        int visible = 0;
        for (GLBaseView v : project.getViews()) if (v.isVisible()) visible++;
        assertEquals(2, visible); // body and the video (mask hidden while video shows)
        project.setShowVideo(false);
        assertFalse(project.getVideoFrame().isActive());
        assertTrue(project.getMaskFrame().isActive());
    }

    @Test
    public void glAnimators() {
        GLAnimator animator = GLAnimator.ofFloats(200, 1, 0F, 100F);
        final float[] last = {-1};
        final int[] ends = {0};
        animator.setUpdateListener(new GLAnimator.AnimatorUpdateListener() {
            @Override public void onDuration(int i, float v) { last[0] = v; }
            @Override public void onEnd() { ends[0]++; }
        });
        animator.updateAnimator();
        assertEquals(0f, last[0], 0.01);
        SystemClock.sleep(100);
        animator.updateAnimator();
        assertEquals(50f, last[0], 0.01);
        SystemClock.sleep(150);
        animator.updateAnimator();
        assertEquals(100f, last[0], 0.01);
        assertTrue(animator.isOver());
        animator.onEnd();
        animator.onEnd();
        assertEquals(1, ends[0]);

        final long[] seen = {0};
        GLFlipAnimation flip = new GLFlipAnimation(1, 600, (a, t, d) -> seen[0] = t);
        flip.setIsRecoveryAtEnd(true);
        flip.start();
        SystemClock.sleep(300);
        assertEquals(90f, flip.update(), 0.01);
        SystemClock.sleep(400);
        assertEquals(0f, flip.update(), 0.01);
        assertTrue(flip.isOver());
        assertEquals(600, seen[0]);
    }
}
