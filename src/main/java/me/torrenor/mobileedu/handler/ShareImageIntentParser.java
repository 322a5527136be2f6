package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import me.torrenor.mobileedu.handler.interfaces.IIntentParser;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Gives the file path of the image shared to the app (ACTION_SEND with EXTRA_STREAM).
 */
@EBean
public class ShareImageIntentParser implements IIntentParser {

    @RootContext
    Context context;

    /**
     * A file uri gives its path, a content uri the file path the media store holds for it; null
     * when there is no stream or no path.
     */
    @Override
    public String parserIntent(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
