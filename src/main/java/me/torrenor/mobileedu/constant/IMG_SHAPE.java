/*
 * Four image shapes, from a plain rectangle through rounded corners to round and round-stroke
 * forms.
 */
package me.torrenor.mobileedu.constant;

public enum IMG_SHAPE {

	/**
	 * 矩形
	 */
	RECTANGLE,

	/**
	 * 圆角矩形
	 */
	ROUND_CORNER, ROUND, ROUND_STROKE
}
