package me.torrenor.mobileedu.gameengine.bone;

/**
 * Does nothing, so a listener overrides only what it needs.
 */
public class DBAnimationListenerAdapter implements DBAnimationListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onUpdate(float percent) {
    }

    @Override
    public void onEnd() {
    }
}
