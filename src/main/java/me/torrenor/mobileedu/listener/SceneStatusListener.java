package me.torrenor.mobileedu.listener;

/**
 * A scene (1 = presentation) is to be prepared.
 */
public interface SceneStatusListener {
    void onPrepareScene(int type);
}
