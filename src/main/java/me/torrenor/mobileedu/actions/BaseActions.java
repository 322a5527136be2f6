/*
 * Downloads a zip archive over HTTPS into a temporary file, checks it and unpacks it into a target
 * directory, for subclasses that share the zip and file-handler fields. downloadAndUnzipFile
 * streams the response body through an MD5 DigestInputStream into the download directory via
 * copyStream. It then checks the file with checkHashCode when a hash is given, or against
 * Content-Length otherwise, and only after that passes the file to zipUtils. The temporary file is
 * deleted in the finally block whenever it was created.
 */
package me.torrenor.mobileedu.actions;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.net.HttpsClient;
import me.torrenor.mobileedu.util.HexUtil;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.ZipUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

@EBean
public class BaseActions {
    @Bean(ZipUtils.class)
    protected ZipUtils zipUtils;

    @Bean(FileHandler.class)
    protected IFileHandler filehandler;

    protected void downloadAndUnzipFile(String target, String url, String hashCode) throws Exception {
        HttpClient httpClient = HttpsClient.getNewHttpClient();
        InputStream inputStream = null;
        long contentLen = 0;

        HttpGet request = new HttpGet(url);
        HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 2xx responses go on; a 404 or a 500 throws here, before any temporary file exists.
        if (statusCode < 200 || statusCode >= 300) {
            throw new Exception("download failed with status code " + statusCode);
        }
        HttpEntity entity = response.getEntity();
        inputStream = entity.getContent();

        // A missing or unparsable Content-Length leaves contentLen at 0, and 0 turns the size
        // check below off.
        Header[] headers = response.getHeaders("Content-Length");

        if (headers != null && headers.length > 0) {
            Header header = headers[0];
            Utils.debugFormat("cgtest header name: %s value: %s ", header.getName(), header.getValue());

            try {
                contentLen = Long.parseLong(header.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File downloadedFile = null;
        FileInputStream fis = null;

        try {
            // A fresh UUID name on each call gives each download its own temporary file in the
            // download directory.
            downloadedFile = new File(new File(filehandler.getFileDirByType(IFileHandler.DataDir.DOWNLOAD)), Utils.getUUID() + ".tmp");
            FileOutputStream output = new FileOutputStream(downloadedFile);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Every byte read through dis also updates md, so the digest covers the whole body
            // once copyStream reaches end of stream.
            DigestInputStream dis = new DigestInputStream(inputStream, md);

            copyStream(dis, output);

            // A supplied hash wins: with a non-null hashCode the length is not compared, and with
            // neither a hash nor a positive length the file is unzipped unchecked.
            if (hashCode != null) {
                checkHashCode(dis, hashCode);
            } else if (contentLen > 0) {

                Utils.debugFormat("cgtest zip file length: %d", downloadedFile.length());
                if (contentLen != downloadedFile.length()) {
                    throw new Exception("downloaded file size doesn't match the content length in header");
                }
            }


            // The file is opened for unzipping only after the checks pass, so a mismatched
            // download never reaches zipUtils.
            fis = new FileInputStream(downloadedFile);

            zipUtils.unzipFileCache(fis, target);

        } finally {
            if (fis != null) {
                fis.close();
            }

            if (downloadedFile != null && downloadedFile.exists()) {
                downloadedFile.delete();
            }

            inputStream.close();
        }


    }

    /**
     * Finishes the MD5 digest built while copying, turns it into hex and lowercases both sides
     * before comparing, so a hash sent in upper case still matches. digest() also resets the
     * MessageDigest, so the check can run only once per download.
     */
    private void checkHashCode(DigestInputStream dis, String hashCode) throws Exception {
        byte[] digest = dis.getMessageDigest().digest();
        String digestMsg = HexUtil.byteArrayToHexString(digest);

        if (digestMsg != null) {
            digestMsg = digestMsg.toLowerCase();
        }

        if (hashCode != null) {
            hashCode = hashCode.toLowerCase();
        }

        Utils.debugFormat("checkHashCode - generated: %s orig: %s", digestMsg, hashCode);

        if (!TextUtils.equals(digestMsg, hashCode)) {
            throw new Exception("file hashcode is wrong");
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 (or 0). It always closes the output stream, but
     * leaves the input stream open for the caller to close.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        try {
            int readLen = inputStream.read(buffer);
            while (readLen > 0) {
                outputStream.write(buffer, 0, readLen);
                readLen = inputStream.read(buffer);
            }
        } finally {
            outputStream.close();
        }

    }
}
