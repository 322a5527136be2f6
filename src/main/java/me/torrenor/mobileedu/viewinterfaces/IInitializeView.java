package me.torrenor.mobileedu.viewinterfaces;

/**
 * Answer of InitializeAction once the start-up preparation is done.
 */
public interface IInitializeView {
    void responseOfUnZipAction(long time);
}
