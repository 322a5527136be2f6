/*
 * Callbacks with QR results: scanned text, whether generating to a path worked, and decoded file
 * text.
 */
package me.torrenor.mobileedu.viewinterfaces;

/**
 * Answers of QRCodeActions.
 */
public interface IQRCodeView {
    void showQRCodeScanResult(String result);

    void showGenerateQRCodeResult(boolean result, String path);

    void showQRCodeDecodeResult(String result, String fileName, boolean needCrop);
}
