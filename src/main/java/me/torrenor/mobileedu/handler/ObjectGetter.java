package me.torrenor.mobileedu.handler;

/**
 * Receives an object that is handed over later or on another thread (a frame, a created group,
 * a chosen item).
 */
public interface ObjectGetter<T> {

    void getter(T object);
}
