package me.torrenor.mobileedu.gameengine.bone;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One animation of an armature. Its timelines are expanded to one value per frame: bone offsets
 * moving linearly from keyframe to keyframe, and the slot tracks of DBSlotAnimation. Playing
 * follows the clock at the project's frame rate (times the speed); each doAnimation shows the
 * frame for now. playTimes 0 repeats for ever, otherwise the animation ends after that many runs.
 */
public class DBAnimation implements IDBAnimation {
    private static final int DEFAULT_FRAME_RATE = 24;

    private final DBArmature armature;
    private final JsonAnimationData data;
    private final Map<String, List<DBTransform>> boneFrames = new LinkedHashMap<>();
    private final List<DBSlotAnimation> slotAnimations = new ArrayList<>();
    private final List<DBAnimationListener> listeners = new CopyOnWriteArrayList<>();

    private float speed = 1f;
    /**
     * Clock time of frame 0 at the current speed.
     */
    private long startTime;
    private long pauseTime;
    private boolean started;
    private boolean running;
    private boolean paused;
    private boolean ended;
    private int currentFrame;
    private float percent;

    public DBAnimation(DBArmature armature, JsonAnimationData data) {
        this.armature = armature;
        this.data = data;
        parseAnimation();
    }

    private void parseAnimation() {
        float scale = armature.getScaleFactor();
        boneFrames.clear();
        if (data.getBone() != null) {
            for (JsonAnimBoneData boneData : data.getBone()) {
                boneFrames.put(boneData.getName(), expandBoneFrames(boneData.getFrame(), scale));
            }
        }
        slotAnimations.clear();
        if (data.getSlot() != null) {
            for (JsonAnimSlotData slotData : data.getSlot()) {
                // A track for a slot the skin lacks would have nothing to play.
                if (armature.getSkin().getSlots().containsKey(slotData.getName())) {
                    slotAnimations.add(new DBSlotAnimation(this, slotData));
                }
            }
        }
    }

    /**
     * Every keyframe but the last gives duration entries on the way to the next one; the last
     * gives one.
     */
    private List<DBTransform> expandBoneFrames(JsonFrameData[] frames, float scale) {
        List<DBTransform> result = new ArrayList<>();
        for (int i = 0; i < frames.length; i++) {
            DBTransform begin = toOffset(frames[i], scale);
            if (i < frames.length - 1) {
                DBTransform end = toOffset(frames[i + 1], scale);
                int duration = frames[i].getDuration();
                for (int j = 0; j < duration; j++) {
                    result.add(interpolate(begin, end, j * 1f / duration));
                }
            } else {
                result.add(begin);
            }
        }
        return result;
    }

    private DBTransform toOffset(JsonFrameData frame, float scale) {
        JsonTransformData transform = frame.getTransform() == null ? new JsonTransformData() : frame.getTransform();
        return DBTransform.getInstanceAnimationTransform(transform, scale);
    }

    /**
     * Turns go the short way round.
     */
    private DBTransform interpolate(DBTransform begin, DBTransform end, float fraction) {
        return new DBTransform(
                begin.x + (end.x - begin.x) * fraction,
                begin.y + (end.y - begin.y) * fraction,
                begin.skewX + begin.formatRadian(end.skewX - begin.skewX) * fraction,
                begin.skewY + begin.formatRadian(end.skewY - begin.skewY) * fraction,
                begin.scaleX + (end.scaleX - begin.scaleX) * fraction,
                begin.scaleY + (end.scaleY - begin.scaleY) * fraction);
    }

    /**
     * Parses the timelines again, at the project's current scale.
     */
    public void reparseAnimation() {
        parseAnimation();
    }

    public JsonAnimationData getData() {
        return data;
    }

    public DBArmature getArmature() {
        return armature;
    }

    /**
     * A listener is kept once, however often it is added.
     */
    public void addDbAnimationListener(DBAnimationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDbAnimationListener(DBAnimationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Frames in one run.
     */
    public int getTotalFrames() {
        return Math.max(0, data.getDuration());
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * How far the current run is, 0 to 1.
     */
    public float getPercent() {
        return percent;
    }

    private int getFrameRate() {
        int frameRate = armature.getProject().getFrameRate();
        return frameRate > 0 ? frameRate : DEFAULT_FRAME_RATE;
    }

    /**
     * Frames played since the start, at the current speed.
     */
    private float getPlayedFrames(long now) {
        return (now - startTime) * speed * getFrameRate() / 1000f;
    }

    @Override
    public void doAnimation() {
        if (!running || paused) {
            return;
        }
        showFrameAt(SystemClock.uptimeMillis());
    }

    private void showFrameAt(long now) {
        int total = getTotalFrames();
        float played = getPlayedFrames(now);
        int playTimes = data.getPlayTimes();
        if (total == 0 || (playTimes > 0 && played >= (float) total * playTimes)) {
            applyFrame(total);
            notifyUpdate(1f);
            if (running) {
                end();
            }
            return;
        }
        int frame = ((int) played) % total;
        applyFrame(frame);
        notifyUpdate(frame * 1f / total);
    }

    private void applyFrame(int frame) {
        currentFrame = frame;
        for (Map.Entry<String, List<DBTransform>> entry : boneFrames.entrySet()) {
            Bone bone = armature.getBones().get(entry.getKey());
            List<DBTransform> frames = entry.getValue();
            if (bone != null && !frames.isEmpty()) {
                bone.setAnimationTransform(frames.get(Math.min(frame, frames.size() - 1)));
            }
        }
        armature.update();
        for (DBSlotAnimation slotAnimation : slotAnimations) {
            slotAnimation.play(frame);
        }
    }

    private void notifyUpdate(float percent) {
        this.percent = percent;
        for (DBAnimationListener listener : listeners) {
            listener.onUpdate(percent);
        }
    }

    @Override
    public void reStart() {
        start(0);
    }

    /**
     * Plays from the given time into the animation (in milliseconds at normal speed); that frame
     * is shown at once.
     */
    @Override
    public void start(long currentPlayms) {
        started = true;
        running = true;
        paused = false;
        ended = false;
        long now = SystemClock.uptimeMillis();
        startTime = now - (long) (currentPlayms / speed);
        armature.resetBonesAnimation();
        for (DBAnimationListener listener : listeners) {
            listener.onStart();
        }
        if (running) {
            int total = getTotalFrames();
            int frame = total == 0 ? 0 : ((int) getPlayedFrames(now)) % total;
            applyFrame(frame);
        }
    }

    @Override
    public void pause() {
        if (running && !paused) {
            paused = true;
            pauseTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            startTime += SystemClock.uptimeMillis() - pauseTime;
        }
    }

    /**
     * Stops and tells the listeners the end.
     */
    @Override
    public void end() {
        running = false;
        paused = false;
        ended = true;
        for (DBAnimationListener listener : listeners) {
            listener.onEnd();
        }
    }

    /**
     * Stops without telling the end: another animation took its place.
     */
    void interrupt() {
        running = false;
        paused = false;
    }

    @Override
    public boolean isRunning() {
        return running && !paused;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }

    /**
     * Plays speed times as fast from where it is now.
     */
    @Override
    public void speedX(float speed) {
        if (speed <= 0 || speed == this.speed) {
            return;
        }
        long now = paused ? pauseTime : SystemClock.uptimeMillis();
        float playedMillis = (now - startTime) * this.speed;
        this.speed = speed;
        startTime = now - (long) (playedMillis / speed);
    }
}
