/*
 * Stand-in for the vendor's downloader (me.torrenor.mobilecg.tug.Tug): a small HTTP downloader. Each url is
 * fetched once at a time on its own thread, into "<localPath>.tmp" renamed to localPath when complete; every
 * listener added for the url hears its progress and its end.
 */
package me.torrenor.mobilecg.tug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one listener list per url in a map guarded by its own lock: the first addTask for a url
 * starts a daemon thread, and later ones only join that list. Progress fires after every chunk of
 * up to 8192 bytes. A non-200 answer, an IOException or a failed rename gives onDownloadFail. The
 * url leaves the map before the end callbacks run, so an addTask from inside one of them starts a
 * new download.
 */
public class Tug {

    private static final Tug INSTANCE = new Tug();

    private final Map<String, List<DownloadListener>> running = new HashMap<>();

    public static Tug getInstance() {
        return INSTANCE;
    }

    /** kind: 2 for a video, 3 for a voice message (both are fetched the same way). */
    public void addTask(final String url, int kind, final String localPath, DownloadListener listener) {
        synchronized (running) {
            List<DownloadListener> listeners = running.get(url);
            if (listeners != null) {
                listeners.add(listener);
                return;
            }
            listeners = new CopyOnWriteArrayList<>();
            listeners.add(listener);
            running.put(url, listeners);
        }
        Thread thread = new Thread(() -> download(new TugTask(url, localPath)), "Tug");
        thread.setDaemon(true);
        thread.start();
    }

    public void removeListener(String url, DownloadListener listener) {
        synchronized (running) {
            List<DownloadListener> listeners = running.get(url);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    private void download(TugTask task) {
        List<DownloadListener> listeners;
        synchronized (running) {
            listeners = running.get(task.getUrl());
        }
        boolean ok = fetch(task, listeners);
        synchronized (running) {
            running.remove(task.getUrl());
        }
        for (DownloadListener listener : listeners) {
            if (ok) {
                listener.onDownloadSuccess(task);
            } else {
                listener.onDownloadFail(task);
            }
        }
    }

    private boolean fetch(TugTask task, List<DownloadListener> listeners) {
        File temp = new File(task.getLocalPath() + ".tmp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                File parent = temp.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadProgress(task);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            return temp.renameTo(new File(task.getLocalPath()));
        } catch (IOException e) {
            temp.delete();
            return false;
        }
    }
}
