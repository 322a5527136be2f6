/*
 * Declares generating a QR code from content for a user, checking one from six int values, and
 * decoding one from an image file path.
 */
package me.torrenor.mobileedu.actions.interfaces;

public interface IQRCode {
    void generateQrcode(String content, String userId, int timeFrom);

    void checkQRCode(int position, int length, int width, int timeTo, int scanState, int height);

    void decodeQrCodeFromFile(String filePath, boolean isOnlyPhone);
}
