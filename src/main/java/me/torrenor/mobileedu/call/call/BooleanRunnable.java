/*
 * A callback that does some work and reports a boolean result.
 */
package me.torrenor.mobileedu.call.call;

public interface BooleanRunnable {
    boolean run();
}
