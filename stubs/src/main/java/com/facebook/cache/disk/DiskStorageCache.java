// Stand-in for Fresco's com.facebook.cache.disk.DiskStorageCache (small working replacement of
// Fresco): the encoded images of network requests, one file per cache key in one directory.
package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskStorageCache {

    private final File directory;

    public DiskStorageCache(File directory) {
        this.directory = directory;
    }

    /**
     * The file that holds (or will hold) the entry of this key: the SHA-1 of its URI string, in
     * hex, with the extension ".cnt".
     */
    public File getCacheFile(CacheKey key) {
        return new File(directory, sha1(key.getUriString()) + ".cnt");
    }

    public boolean hasKey(CacheKey key) {
        return getCacheFile(key).isFile();
    }

    /**
     * The entry of this key, or null when there is none.
     */
    public BinaryResource getResource(CacheKey key) {
        File file = getCacheFile(key);
        return file.isFile() ? new FileBinaryResource(file) : null;
    }

    /**
     * Stores the stream's bytes as the entry of this key. A temporary file is written first and
     * renamed, so a reader never sees a partial entry.
     */
    public BinaryResource insert(CacheKey key, InputStream in) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        File target = getCacheFile(key);
        File tmp = new File(directory, target.getName() + "." + Thread.currentThread().getId() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("Cannot write " + target);
        }
        return new FileBinaryResource(target);
    }

    private static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
