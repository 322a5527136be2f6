/*
 * Runs the whole crop inside onCreate and finishes at once, with no screen of its own. It reads
 * the source, output, aspect and maximum size from the starting intent. The source is decoded
 * twice, first for its size only, then as a subsampled bitmap; a centred part is cut out, scaled
 * down if needed and written out. An exception, a missing value or a failed step ends as
 * RESULT_CANCELED; only a successful write returns the output URI.
 */
package me.torrenor.mobileedu.views.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.torrenor.mobileedu.util.Utils;

/**
 * Crops the image of its intent's data (asked for by {@link Crop}): the largest centred part with
 * the asked aspect, scaled down to the asked maximum size, written to the output URI (PNG for a
 * ".png" name, else JPEG). Answers RESULT_OK with the output, or RESULT_CANCELED when the image
 * cannot be read or written.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras read as 0, which crop treats as no aspect and no maximum.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        boolean done = false;
        try {
            done = output != null && crop(intent.getData(), output, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
                    intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0), intent.getIntExtra(Crop.EXTRA_MAX_X, 0),
                    intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
        } catch (IOException | RuntimeException e) {
            // Failures are logged and fall through to the cancelled result, so the caller always
            // gets an answer.
            Utils.debug("CropImageActivity crop failed: " + e);
        }
        if (done) {
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(Uri source, Uri output, int aspectX, int aspectY, int maxX, int maxY) throws IOException {
        if (source == null) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image's dimensions without allocating pixels; the size comes back through
        // bounds.
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        int cropW = bounds.outWidth;
        int cropH = bounds.outHeight;
        // Shrinks the wider side to match the aspect, comparing by cross-multiplying in long to
        // avoid int overflow. Example: 4000x3000 with 1:1 gives 3000x3000, and with 16:9 it gives
        // 4000x2250.
        if (aspectX > 0 && aspectY > 0) {
            if ((long) cropW * aspectY > (long) cropH * aspectX) {
                cropW = (int) ((long) cropH * aspectX / aspectY);
            } else {
                cropH = (int) ((long) cropW * aspectY / aspectX);
            }
        }
        // Decoded no larger than needed: halved while the crop stays at least the maximum size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 3000x3000 crop with a 400x400 maximum. The halved sizes 1500 and 750 are
        // still at least 400, but 375 is not, so inSampleSize stops at 4 and the decoded crop is
        // 750x750.
        while (maxX > 0 && maxY > 0 && cropW / (options.inSampleSize * 2) >= maxX
                && cropH / (options.inSampleSize * 2) >= maxY) {
            options.inSampleSize *= 2;
        }
        Bitmap full = decode(source, options);
        if (full == null) {
            return false;
        }
        // The crop is scaled by the actual ratio of decoded width to original width and clamped to
        // the decoded bitmap, so it matches whatever size the decoder returned.
        float s = full.getWidth() / (float) bounds.outWidth;
        int w = Math.max(1, Math.min(full.getWidth(), Math.round(cropW * s)));
        int h = Math.max(1, Math.min(full.getHeight(), Math.round(cropH * s)));
        // Centred: the leftover width and height are split evenly on both sides.
        Bitmap cropped = Bitmap.createBitmap(full, (full.getWidth() - w) / 2, (full.getHeight() - h) / 2, w, h);
        // Scales by the smaller of the two ratios so both sides fit within the maximum and the
        // shape is kept. For example, 750x750 into 400x400 uses 0.533 and gives 400x400.
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            float scale = Math.min(maxX / (float) w, maxY / (float) h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        String path = output.getPath();
        // The format comes from the file name alone. Anything not ending in .png, ignoring case,
        // is written as JPEG at quality 90, while PNG ignores the quality value.
        boolean png = path != null && path.toLowerCase().endsWith(".png");
        OutputStream out;
        // A file URI, or one with no scheme, is written directly, creating any missing parent
        // folders; any other scheme goes through the content resolver.
        if ("file".equals(output.getScheme()) || output.getScheme() == null) {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(output);
        }
        if (out == null) {
            return false;
        }
        try {
            return cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even when compression throws, and the compress result becomes
            // the return value.
            out.close();
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        // Uses the same scheme split as the output: paths are decoded straight from the file, and
        // anything else from a resolver stream that is closed afterwards.
        if ("file".equals(source.getScheme()) || source.getScheme() == null) {
            return BitmapFactory.decodeFile(source.getPath(), options);
        }
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
