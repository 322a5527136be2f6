package me.torrenor.mobileedu.listener;

/**
 * Called with the result of an operation.
 */
public interface CallbackWithParam<T> {
    void onResult(T result);
}
