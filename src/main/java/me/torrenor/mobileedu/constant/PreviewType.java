/*
 * Five preview modes: single, talk, demo, avatar and local.
 */
package me.torrenor.mobileedu.constant;

public enum  PreviewType {
    SINGLE, TALK, DEMO, AVATAR, LOCAL
}
