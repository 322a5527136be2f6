package me.torrenor.mobileedu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.androidannotations.annotations.EBean;

/**
 * Unpacks zip archives (emoji and GIF packs, costumes, face models) into a folder.
 */
@EBean
public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Unpacks a downloaded pack into targetDir, keeping the archive's folders and replacing files
     * of the same name. The stream is left open.
     */
    public void unzipFileCache(InputStream inputStream, String targetDir) throws IOException {
        unzip(inputStream, targetDir);
    }

    /**
     * Unpacks an archive shipped in the app's assets into targetDir, as unzipFileCache does.
     */
    public void extnativeZipFileList(InputStream inputStream, String targetDir) throws IOException {
        unzip(inputStream, targetDir);
    }

    private void unzip(InputStream inputStream, String targetDir) throws IOException {
        File root = new File(targetDir);
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(inputStream);
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File out = new File(root, entry.getName());
            // An entry may not leave the target folder ("../x").
            if (!out.getCanonicalPath().startsWith(rootPath)) {
                throw new IOException("zip entry outside the target: " + entry.getName());
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream os = new FileOutputStream(out);
            try {
                int n;
                while ((n = zis.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
            zis.closeEntry();
        }
    }
}
