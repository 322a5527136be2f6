package me.torrenor.mobileedu.gameengine.bone;

/**
 * What an animation tells while it plays: its start, each frame with how far it has got (0 to 1
 * over one run), and its end (not heard for an animation that loops for ever).
 */
public interface DBAnimationListener {
    void onStart();

    void onUpdate(float percent);

    void onEnd();
}
