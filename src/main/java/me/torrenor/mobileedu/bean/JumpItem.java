package me.torrenor.mobileedu.bean;

/**
 * An entry of the costume and background picker; JumpBackgroundCustom is the user's own
 * background. No entry carries data yet.
 */
public class JumpItem {
}
