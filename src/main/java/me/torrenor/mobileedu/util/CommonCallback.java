/*
 * Single-method listener that hands one result of type T back to its caller.
 */
package me.torrenor.mobileedu.util;

public interface CommonCallback<T> {
    void callback(T result);
}
