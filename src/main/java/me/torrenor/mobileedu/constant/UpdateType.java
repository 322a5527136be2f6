/*
 * Three update levels: none, an optional prompt or a forced update.
 */
package me.torrenor.mobileedu.constant;

public enum UpdateType {
    // 不用更新、提示更新、强制更新
    NONE, NORMAL, FORCE
}
