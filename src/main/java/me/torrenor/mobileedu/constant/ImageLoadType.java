/*
 * Three image loading choices: thumbnail only, original with thumbnail shown, or original only.
 */
package me.torrenor.mobileedu.constant;

public enum ImageLoadType {

	/**
	 * 只加载缩略图
	 */
	THUMB_ONLY,

	/**
	 * 加载大图，并显示缩略图
	 */
	THUMB_AND_ORIGINAL,

	/**
	 * 只加载大图
	 */
	ORIGINAL
}
