/*
 * A single scene code, SLIDE_SCENE = 1; interface fields are implicitly public static final.
 */
package me.torrenor.mobileedu.constant;

public interface SceneConstant {
    int SLIDE_SCENE = 1;
}
