package me.torrenor.mobileedu.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import me.torrenor.mobileedu.util.interfaces.ISDCard;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The shared (external) storage: whether it is mounted and how much room it has.
 */
@EBean
public class SDCard implements ISDCard {

    @RootContext
    Context context;

    @Override
    public boolean isSdcardAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Measured on the shared storage when it is mounted, else on the app's own storage.
     */
    @Override
    public boolean isAvaiableSpace(long size) {
        File dir = isSdcardAvaliable() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        try {
            return new StatFs(dir.getPath()).getAvailableBytes() >= size;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
