/*
 * Capture result callbacks: the image path on success, or a plain failure notice.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

/**
 * 拍照后对结果进行处理的界面
 */
public interface ITakePictureView {

    void onPictureTake(String imagePath);

    void onTakePictureFail();
}
