/*
 * Handles QR codes for a view behind the IQRCodeView interface. It decodes the current camera
 * frame or an image file, and generates a QR image file. Each action is marked @Background, so it
 * runs off the calling thread and reports its result through a view callback. A null text result
 * means no code was found, or that an error or out-of-memory condition occurred. One QRCodeReader
 * serves all calls.
 */
package me.torrenor.mobileedu.actions;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import me.torrenor.mobileedu.GlobalData;
import me.torrenor.mobileedu.actions.interfaces.IQRCode;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.viewinterfaces.IQRCodeView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewInterface;

@EBean
public class QRCodeActions implements IQRCode {

    @Bean(ImageUtils.class)
    public IImageUtils imageUtils;

    @ViewInterface
    public IQRCodeView view;

    public QRCodeReader qrcodeReader = new QRCodeReader();
    /**
     * Holds the last rotated frame. It is passed back into rotateYUV90 on each call together with
     * the new capture data, and the returned array replaces it.
     */
    private byte[] imageData;

    @Override
    @Background
    public void checkQRCode(int imgWidth, int imgHeight, int left, int top, int width, int height) {

        Result qrcodeResult = null;
        try {
            imageData = imageUtils.rotateYUV90(GlobalData.getCapture_data(), imageData, imgWidth, imgHeight);

            // The height is given as the source width and the width as the source height, matching
            // the order of the rotated buffer. The crop rectangle is left, top, width, height, and
            // false means the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(imageData, imgHeight, imgWidth, left, top, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            qrcodeResult = qrcodeReader.decode(bitmap);
            if(qrcodeResult == null) {
                view.showQRCodeScanResult(null);
            }
            else {
                Utils.debug("QRCode is " + qrcodeResult.getText());
                view.showQRCodeScanResult(qrcodeResult.getText());
            }
        } catch (Exception e) {
            // QRCodeReader.decode throws when no code is found, so an ordinary miss is also
            // reported here as null.
            view.showQRCodeScanResult(null);
        } catch (OutOfMemoryError e) {
            view.showQRCodeScanResult(null);
            Utils.debug("QRCode scan exception OOM");
        }
    }

    @Override
    @Background
    public void generateQrcode(String content, String path, int size) {

        File imgFile = new File(path);
        // An existing file at the path is reported as success without encoding again, even if it
        // was made from different content.
        if (imgFile != null && imgFile.exists()) {
            view.showGenerateQRCodeResult(true, path);
            return;
        }

        FileOutputStream fos = null;
        ByteArrayOutputStream bos = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // The writer returns a size-by-size grid of true/false modules, and each one is
            // painted black or white below.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size);
            Bitmap mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    mBitmap.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

            // save the mBitmap to a file
            bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 does not lower the image quality.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bytearray = bos.toByteArray();

            fos = new FileOutputStream(imgFile);
            fos.write(bytearray);
            fos.flush();
            fos.close();

            view.showGenerateQRCodeResult(true, path);
        } catch (Exception e) {
            e.printStackTrace();
            view.showGenerateQRCodeResult(false, path);
        }
        finally {
            try {
                fos.close();
            }
            catch (Exception e) {

            }

            try {
                bos.close();
            } catch (Exception e) {

            }
        }
    }

    @Override
    @Background
    public void decodeQrCodeFromFile(String fileName, boolean needCrop) {
        Bitmap bMap = null;
        try {
            // A null bitmap from resizeBitmap is reported as a null decode result.
            bMap = imageUtils.resizeBitmap(fileName, 800);

            Utils.debug("QRCode decode file " + fileName);

            if(bMap == null) {
                view.showQRCodeDecodeResult(null, fileName, needCrop);
            }
            else {
                int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
                bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
                LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
                // The luminance source has already copied what it needs from intArray, so the
                // bitmap's pixel memory can be released before decoding.
                bMap.recycle();
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result qrcodeResult = qrcodeReader.decode(bitmap);
                if(qrcodeResult != null) {
                    String qrcodeData = qrcodeResult.getText();
                    view.showQRCodeDecodeResult(qrcodeData, fileName, needCrop);
                    Utils.debug("QRCode from Bitmap : " + qrcodeData);
                }
                else {
                    Utils.debug("QRCode decode fail " + fileName);
                }
            }
        } catch (Exception e) {
            // This covers file, bitmap and decode errors, including the exception zxing throws
            // when no QR code is found. Each is reported to the view as a null result for the file
            // name.
            view.showQRCodeDecodeResult(null, fileName, needCrop);
            e.printStackTrace();
            Utils.debug("QRCode NotFoundException error : " + e.getMessage());
        }
    }
}
