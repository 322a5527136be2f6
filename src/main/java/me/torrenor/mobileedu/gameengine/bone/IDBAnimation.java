/*
 * Control surface for a playable animation: start, pause, resume, end, state queries and playback
 * speed.
 */
package me.torrenor.mobileedu.gameengine.bone;

public interface IDBAnimation {
    void doAnimation();

    void reStart();

    void start(long currentPlayms);

    void pause();

    void resume();

    void end();

    boolean isRunning();

    boolean isStarted();

    boolean isEnded();

    void speedX(float speed);
}
