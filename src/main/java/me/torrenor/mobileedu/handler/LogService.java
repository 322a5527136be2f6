/*
 * Runs logcat as a child process that writes the selected tags to a rotating file in the log
 * folder. Creation triggers afterInject, which starts a background thread. That thread builds the
 * log path, kills each logcat process that ps reports, and then starts a new one unless proc
 * already holds one. onDestroy ends the held process so a later run can start another, and the
 * protected getters for size, filter, folder and file name can be overridden by a subclass.
 */
package me.torrenor.mobileedu.handler;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.handler.interfaces.IFileHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * LogCat 管理器 负责保存最新的 log
 */
@EBean(scope = EBean.Scope.Singleton)
public class LogService implements Runnable {
    private static final String   EMPTY_FILTER               = "TorreNor:D base_native:D HW_MEDIA_DEBUG:V DEBUG:I AndroidRuntime:E HWAudioManager:D VOIP:D Tug:D";
    private static final String[] EMPTY_STRING_ARRAY         = new String[0];
    private static final String   TAG                        = "LogService";

    private static final String   FORMAT                     = "threadtime";                                      // v
    /**
     * Together with FILE_SIZE these cap the output: -r rotates the file at 1024 KB and -n keeps 3
     * rotated files.
     */
    private static final String   FILE_COUNT                 = "3";
    private static final String   FILE_SIZE                  = "1024";                                            // k

    private static final String   LOGCAT_CMD                 = "logcat ";
    private static final String   PS_CMD                     = "ps logcat";
    private static final String   KILL_CMD                   = "kill";
    public static final String    LOG_FILE_NAME              = "torrenor.log";

    @Bean(FileHandler.class)
    IFileHandler                  fileHandler;

    /**
     * Holds the running logcat child; null means none was started or it has been destroyed.
     */
    Process                       proc                       = null;
    private final Runtime         mRuntime                   = Runtime.getRuntime();
    private String                mLogPath;

    @AfterInject
    public void afterInject() {
        Log.d(TAG, "LogService init");
        startWriteLog();
    }

    @Override
    public void run() {
        // Must run first because it sets mLogPath, which the command below needs.
        mkLogDir();

        final String[] ids = queryLogcat();
        // Stopping the earlier logcat processes first keeps two writers off the same rotating
        // file.
        killLogcat(ids);

        try {
            if (proc == null) {
                // buildCmd joins the pieces with no separator, so each piece carries its own
                // spaces, and Runtime.exec(String) then splits the result on whitespace. The
                // command reads like: logcat  -v threadtime -f <path> -r1024 -n 3 -s <filter>,
                // where -s silences every tag that is not in the filter. A log path that contains
                // a space would be split into two arguments.
                final String cmd = buildCmd(LOGCAT_CMD, " -v ", FORMAT, " -f ", mLogPath, " -r",
                        getFileSize(), " -n ", FILE_COUNT, " -s ", getFilter());
                Log.d(TAG, "run logcat " + cmd);
                proc = mRuntime.exec(cmd);
            }
        } catch (IOException e) {
            Log.e(TAG, "start logcat error: ", e);
        }
    }

    protected String getFileSize() {
        return FILE_SIZE;
    }

    private void startWriteLog() {
        // Keeps the ps, kill and logcat startup off the thread that created the service.
        new Thread(this).start();
    }

    public void onDestroy() {
        Log.d(TAG, "logcat destroy");
        if (proc != null) {
            proc.destroy();
            proc = null;
        }
    }

    private void mkLogDir() {
        final File dir = new File(getLogFolder());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mLogPath = new File(dir, getLogFileName()).getAbsolutePath();
    }

    /**
     * Takes the second whitespace-separated field, the PID in the USER PID PPID layout; for
     * example, "root 812 1 ... logcat" yields "812".
     */
    private static String[] parseLogCatIds(final List<String> psLines) {
        if (psLines.size() == 0) {
            return EMPTY_STRING_ARRAY;
        }
        final Pattern pattern = Pattern.compile("\\s+");
        final List<String> ids = new ArrayList<String>(psLines.size());

        // USER PID PPID
        for (String line : psLines) {
            final String[] sp = pattern.split(line);
            ids.add(sp[1]);
        }

        return ids.toArray(new String[ids.size()]);
    }

    private void killLogcat(final String[] ids) {
        // All the IDs go into one command, so {"812","900"} gives "kill 812 900". waitFor blocks
        // until it ends, an interrupt is swallowed, and the process is destroyed either way.
        if (ids.length > 0) {
            final String cmd = buildKillCmd(ids);
            try {
                final Process pro = mRuntime.exec(cmd);
                try {
                    pro.waitFor();
                } catch (InterruptedException e1) {
                }
                pro.destroy();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * If ps cannot be run, or its output has only the title line, the result is an empty array and
     * no kill is attempted.
     */
    private String[] queryLogcat() {
        Process pro = null;
        try {
            pro = mRuntime.exec(PS_CMD);
        } catch (IOException e) {
            Log.e(TAG, "Query logcat error: ", e);
        }

        if (pro == null) {
            return EMPTY_STRING_ARRAY;
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(pro.getInputStream()));

        final List<String> psLines = new ArrayList<String>();
        try {
            // skip title line
            in.readLine();
            String line;
            while ((line = in.readLine()) != null) {
                psLines.add(line);
            }
        } catch (IOException e) {
            Log.w(TAG, "parse command line error: ", e);
        } finally {
            // Destroyed only after all output has been read, and placed in finally so a read error
            // still ends ps.
            pro.destroy();
            try {
                in.close();
            } catch (IOException e2) {
            }
        }

        if (psLines.size() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        return parseLogCatIds(psLines);
    }

    private static String buildKillCmd(final String[] ids) {
        return buildCmdWithSpace(KILL_CMD, ids);
    }

    private static String buildCmdWithSpace(final String cmd, final String... params) {
        final StringBuilder sb = new StringBuilder();
        sb.append(cmd);
        for (final String param : params) {
            sb.append(' ').append(param);
        }
        return sb.toString();
    }

    private static String buildCmd(final String cmd, final String... params) {
        final StringBuilder sb = new StringBuilder();
        sb.append(cmd);
        for (final String param : params) {
            sb.append(param);
        }
        return sb.toString();
    }

    /**
     * TorreNor:D base_native:D HW_MEDIA_DEBUG:V DEBUG:I AndroidRuntime:E HWAudioManager:D VOIP:D Tug:D
     */
    protected String getFilter() {
        return EMPTY_FILTER;
    }

    protected String getLogFolder() {
        return fileHandler.getFileDirByType(IFileHandler.DataDir.LOG);
    }

    protected String getLogFileName() {
        return LOG_FILE_NAME;
    }
}
