/*
 * Stateless marker; getInstance returns a newly built object each time.
 */
package me.torrenor.mobileedu.events;

/**
 * 自己摄像头状态改变
 */
public class LiveMyCameraChangeEvent {

    public static LiveMyCameraChangeEvent getInstance() {

        return new LiveMyCameraChangeEvent();
    }
}
