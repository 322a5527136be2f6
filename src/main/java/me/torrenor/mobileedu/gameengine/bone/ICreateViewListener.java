/*
 * Callback with a single notification fired when creation finishes.
 */
package me.torrenor.mobileedu.gameengine.bone;

public interface ICreateViewListener {
    void onFinish();
}
