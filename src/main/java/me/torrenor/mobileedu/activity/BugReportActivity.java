/*
 * Reads a description and the system-log choice on the main thread, then builds and uploads the
 * zip on a background thread. It reports the outcome back on the main thread. From the tap until
 * reportResult, the send button stays disabled and a progress dialog is shown; on success
 * reportResult closes the page.
 */
package me.torrenor.mobileedu.activity;

import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Sends a problem report: the user's description, and a zip of the app's logs with the app and
 * device versions (plus the system log when chosen), uploaded through NetHandler.postUploadLog.
 */
@EActivity(R.layout.activity_bug_report)
public class BugReportActivity extends BaseActivity {

    @ViewById(R.id.edit_content)
    EditText editContent;

    @ViewById(R.id.txt_version)
    TextView txtVersion;

    @ViewById(R.id.view_system_log)
    CheckBox checkSystemLog;

    @ViewById(R.id.tv_report)
    TextView tvReport;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    /**
     * BugReportActivity_ wraps the created NetHandler in a proxy from
     * NetHandlerRetryInvocationHandler, so every call on this field goes through that proxy.
     */
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;

    @AfterViews
    void afterViews() {
        setTitleText(R.string.setting_menu_feedback);
        editContent.setHint(R.string.report_feedback_edit_hint);
        checkSystemLog.setText(R.string.report_check_sys_log);
        tvReport.setText(R.string.report_btn_send);
        txtVersion.setText(getDeviceInfo());
    }

    /**
     * The app version, the system version and the phone model, one per line.
     */
    private String getDeviceInfo() {
        return getString(R.string.report_app_ver) + ": " + Utils.getVersionName(this) + "\n"
                + getString(R.string.report_sys_ver) + ": " + Build.VERSION.RELEASE + "\n"
                + getString(R.string.report_model_number) + ": " + Build.MODEL;
    }

    @Click(R.id.tv_report)
    void reportClick() {
        // Ignores a tap that Utils.isFastDoubleClick reports as too close to the previous one.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // Stays disabled until reportResult turns it back on, so a second report can't start while
        // one is uploading.
        tvReport.setEnabled(false);
        dialogHandle.showProgressDialog(this, R.string.tip_dialog_uploading);
        // The text and the checkbox state are read here, on the main thread, and handed to the
        // background task as values. An empty description is still sent.
        sendReport(editContent.getText().toString().trim(), checkSystemLog.isChecked());
    }

    @Background
    void sendReport(String desc, boolean withSystemLog) {
        // The zip sits inside the same log cache directory that addFiles reads, which is why
        // addFiles skips it by comparing with this File. The name is fixed, so each report
        // overwrites the last.
        File zip = new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.LOG), "bugreport.zip");
        BaseResult result = null;
        try {
            writeReportZip(zip, withSystemLog);
            result = netHandler.postUploadLog(zip.getAbsolutePath(), desc);
        } catch (IOException e) {
            Utils.debug("BugReport zip failed: " + e.getMessage());
        } finally {
            // Removed whether the upload returned or the zip failed, so the archive does not stay
            // in the log directory.
            zip.delete();
        }
        // Only result code 2000 counts as success; a null result from a failed zip is a failure.
        reportResult(result != null && result.getResultCode() == 2000);
    }

    /**
     * info.txt (versions and time), the app's own logs, and with withSystemLog the system log.
     */
    private void writeReportZip(File zip, boolean withSystemLog) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            out.putNextEntry(new ZipEntry("info.txt"));
            String info = getDeviceInfo() + "\n" + getString(R.string.report_time) + ": "
                    + Utils.getTime(System.currentTimeMillis()) + "\n";
            // Encoded as UTF-8, so the localized labels keep their characters.
            out.write(info.getBytes("UTF-8"));
            out.closeEntry();
            // App logs go under app/ and system logs under system/, so files with the same name in
            // the two directories don't collide in the archive.
            addFiles(out, new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.LOG)), zip, "app/");
            if (withSystemLog) {
                addFiles(out, new File(fileHandler.getFileDirByType(IFileHandler.DataDir.LOG)), zip, "system/");
            }
        } finally {
            // Closing the zip stream writes the archive's directory and closes the
            // FileOutputStream beneath it, even when a copy fails midway.
            out.close();
        }
    }

    private void addFiles(ZipOutputStream out, File dir, File zip, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or can't be read; nothing is added
        // then.
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            // Only regular files at the top level are copied; subdirectories are skipped, not
            // walked.
            if (!file.isFile() || file.equals(zip)) {
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            InputStream in = new FileInputStream(file);
            try {
                int n;
                // Copies in 8192-byte chunks. For example, a 20000-byte log goes as 8192, 8192 and
                // 3616 bytes, then read returns -1 and the loop ends.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    @UiThread
    void reportResult(boolean success) {
        dialogHandle.closeProgressDialog();
        tvReport.setEnabled(true);
        if (success) {
            mApp.toast(R.string.report_bug_succ);
            finish();
        } else {
            // The page stays open with the text kept, so the user can send again.
            mApp.toast(R.string.report_bug_fail);
        }
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        finish();
    }
}
