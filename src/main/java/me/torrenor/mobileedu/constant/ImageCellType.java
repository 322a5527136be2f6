package me.torrenor.mobileedu.constant;

/**
 * Kinds of picker cells; each constant's comment gives its tap behavior.
 */
public enum ImageCellType {
	/** 普通图片，点击选择或者预览 */
	IMAGE,
	/** 文件夹，点击显示选择其他文件夹 */
	FOLDER,
	/** 拍照，点击去拍照 */
	CAMERA
}
