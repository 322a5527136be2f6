/*
 * Saves a VoipImage frame to a gzip file, loads it back, and renders a frame to a JPEG. The file
 * holds a 2-byte count of key/value string pairs (w, h, fit, rotate, front), then a 4-byte length
 * and the raw frame bytes. writeInt and readInt move big-endian integers, and writeString and
 * readString move a 2-byte length followed by 2 bytes per char, so readFromFile must read in the
 * order writeToFile writes. convertToImage gets its source bitmap from the injected manager,
 * stretches one side by the facelift factor, rotates and compresses it.
 */
package me.torrenor.mobileedu.handler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IVoipImageHandler;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class VoipImageHandler
    implements IVoipImageHandler {

    @Bean(ImageUtils.class) IImageUtils imageUtils;
    @Bean(VoipAndroidManager.class) IVoipAndroidManager voipAndroidManager;

    @Override
    public void writeToFile(String fileName, VoipImage voipImage) {
        // Any exception is printed and swallowed; the finally block closes both streams whether or
        // not writing finished.
        OutputStream fos = null;
        GZIPOutputStream gos = null;
        try {
            File outputFile = new File(fileName);
            outputFile.createNewFile();
            fos = new FileOutputStream(fileName);

            {
                gos = new GZIPOutputStream(fos);
                // With len 2 the count 5 goes out as the bytes 0x00 0x05.
                writeInt(gos, 5, 2);// 固定5个元素的标记头
                writeString(gos, "w");
                // Numbers are stored as decimal text, so width 640 becomes the string "640".
                writeString(gos, String.valueOf(voipImage.width));
                writeString(gos, "h");
                writeString(gos, String.valueOf(voipImage.height));
                writeString(gos, "fit");
                writeString(gos, String.valueOf(voipImage.facelift));
                writeString(gos, "rotate");
                writeString(gos, String.valueOf(voipImage.rotation));
                writeString(gos, "front");
                // Stored as "t" or "f"; readFromFile treats any value other than "t" as false.
                writeString(gos, (voipImage.isFrontCamera ? "t" : "f"));
                // One and a half bytes per pixel: a 640x480 frame gives 640*480*3/2 = 460800,
                // written in four bytes because it exceeds what two can hold. voipImage.data must
                // hold at least this many bytes for the write below.
                writeInt(gos, (voipImage.width * voipImage.height * 3 / 2), 4);
                // write to file
                gos.write(voipImage.data, 0, (voipImage.height * voipImage.width * 3 / 2));
                gos.flush(); // 输出缓冲区的内容并关闭输出流
                gos.close();

                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                try {
                    if (gos != null) {
                        gos.close();
                    }
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the low len bytes of content, most significant first: for 460800 with len 4, shifts
     * 24, 16, 8 and 0 give 0x00 0x07 0x08 0x00.
     */
    private void writeInt(OutputStream fos, int content, int len)
        throws IOException {
        for (int i = 0; i < len; i++) {
            int shift = (len - 1 - i) * 8;
            fos.write((content >> shift) & 0xFF);
        }
    }

    /**
     * Each char goes out as its 16-bit value, and the 2-byte prefix holds lengths up to 65535.
     */
    private void writeString(OutputStream fos, String content)
        throws IOException {
        writeInt(fos, content.length(), 2);
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            writeInt(fos, ch, 2);
        }
    }

    private String readString(InputStream fos)
        throws Exception {
        int len = readInt(fos, 2);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < len; i++) {
            char ch = (char) readInt(fos, 2);
            result.append(ch);
        }
        return result.toString();
    }

    /**
     * Rebuilds a value written by writeInt; each byte lands in its own 8-bit slot, so adding gives
     * the same result as OR-ing.
     */
    private int readInt(InputStream fos, int len)
        throws IOException {
        int ret = 0;
        for (int i = 0; i < len; i++) {
            int shift = (len - 1 - i) * 8;
            ret += (fos.read() << shift);
        }
        return ret;
    }

    @Override
    public VoipImage readFromFile(String fileName) {
        // Returns null if opening, decompressing or parsing fails; otherwise a VoipImage whose
        // fields come from whichever keys were present.
        FileInputStream fis = null;
        GZIPInputStream gis = null;
        VoipImage voipImage = null;
        try {
            voipImage = new VoipImage();
            fis = new FileInputStream(fileName);

            {
                gis = new GZIPInputStream(fis);
                int len = readInt(gis, 2);
                // Keys may come in any order, and a key with no matching branch has its value read
                // and dropped, so the stream stays aligned.
                for (int i = 0; i < len; i++) {
                    String key = readString(gis);
                    String vStr = readString(gis);
                    Utils.debugFormat("VoipImageHandler %s %s", key, vStr);
                    if ("w".equals(key)) {
                        voipImage.width = Integer.parseInt(vStr);
                    }
                    else if ("h".equals(key)) {
                        voipImage.height = Integer.parseInt(vStr);
                    }
                    else if ("fit".equals(key)) {
                        voipImage.facelift = Float.parseFloat(vStr);
                    }
                    else if ("rotate".equals(key)) {
                        voipImage.rotation = Integer.parseInt(vStr);
                    }
                    else if ("front".equals(key)) {
                        voipImage.isFrontCamera = "t".equals(vStr);
                    }
                }
                len = readInt(gis, 4);
                voipImage.data = new byte[len];
                int readlen = 0;
                // GZIPInputStream.read may return fewer bytes than asked, so the loop keeps
                // reading until the length declared before the frame data is filled.
                while (readlen < len) {
                    int count = gis.read(voipImage.data, readlen, (len - readlen));
                    // truncated file
                    if (count < 0) {
                        throw new EOFException();
                    }
                    readlen += count;
                }
                gis.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                try {
                    if (gis != null) {
                        gis.close();
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return voipImage;
    }

    @Override
    public void convertToImage(String fileName, VoipImage voipImage)
        throws IOException {
        int w = voipImage.width;
        int h = voipImage.height;

        Bitmap b = voipAndroidManager.createBitmapWithVoipImage(voipImage);
        // Example: 640x480 with facelift 0.25 and rotation 1: the rotation is odd, so w becomes
        // 800 and h stays 480, and the 90-degree turn below then gives a 480x800 picture.
        float fitRate = voipImage.facelift + 1;
        // An even rotation keeps the height vertical, so height is stretched; an odd one turns the
        // frame sideways, so width is stretched, which ends up vertical after rotation.
        if (voipImage.rotation % 2 == 0) {
            h = (int) (h * fitRate); // do fit rate
        }
        else {
            w = (int) (w * fitRate); // do fit rate
        }
        new File(fileName).createNewFile();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // The whole source bitmap is scaled into the w by h rectangle, which applies the stretch.
        canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
            new Rect(0, 0, w, h), null);

        canvas.save();
        canvas.restore();

        Matrix matrix = new Matrix();
        // Rotation counts quarter turns: 1 gives 90 degrees, 2 gives 180.
        matrix.postRotate((voipImage.rotation) * 90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        FileOutputStream out = new FileOutputStream(new File(fileName));
        try {
            // JPEG at quality 80; the stream is closed even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
    }

}
