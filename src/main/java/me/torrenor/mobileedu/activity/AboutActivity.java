/*
 * Shows the app's about screen: the title and version text, and rows that open the privacy page, a
 * rating panel, an update check and a feedback mail. The update check hands this class's name to
 * systemActions.update, and the answer comes back through updateResp, which only acts on answers
 * tagged with that same name. The rating panel sits over rlMask, so the title back button, the
 * system back key and a tap on the mask all close the panel first and finish the screen only when
 * no panel is showing. Before an update check, any old .apk files in the download directory are
 * deleted.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.UpdateType;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.DialogListCallback;
import me.torrenor.mobileedu.model.ApkVersion;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.IMessagePannel;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.MessagePannel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@SuppressLint("Registered")
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @Bean(Device.class)
    IDevice device;

    @ViewById(R.id.txt_version)
    TextView txtVersion;

    @Bean(MessagePannel.class)
    IMessagePannel messagePannel;

    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    @Bean(NetworkUtils.class)
    INetwork network;

    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;

    @ViewById(R.id.txt_rate_torrenor)
    TextView txtRateTorreNor;

    @ViewById(R.id.rl_mask)
    RelativeLayout rlMask;

    @App
    MainApp app;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @AfterViews
    void viewCreated() {
        // Both the title and the rating row put the app name into a format string, so one string
        // works for any app name.
        setTitleText(String.format(getString(R.string.title_about), getString(R.string.app_name)));
        txtVersion.setText(getString(R.string.app_name) + " " + device.getVersionName());
        txtRateTorreNor.setText(String.format(getString(R.string.about_rate), getString(R.string.app_name)));
    }

    @Click(R.id.relative_title_left)
    public void onBackClick() {
        handleBackpress();
    }

    @Click(R.id.layout_terms_privacy)
    void privacyClick() {
        // Utils.isFastDoubleClick filters out repeated taps so the page is not opened twice.
        if (!Utils.isFastDoubleClick()) {
            String lang = languageUtils.getUrlLanguageSegment();
            // The language segment picks the per-language privacy page; without a network the
            // bundled offline asset is loaded instead.
            String url = String.format("http://static.company.example/service/%s.html", lang);
            if (!network.isNetworkAvailable()) {
                url = "file:///android_asset/privacy_offline.html";
            }

            String title = context.getString(R.string.title_privcy);
            WebViewActivity_.intent(context).extra("webview_url", url).extra("webview_title", title).start();
        }
    }

    @Click(R.id.layout_rate_torrenor)
    void rateTorreNorClick() {
        if (!Utils.isFastDoubleClick()) {
            showRatePannel();
        }
    }

    @Click(R.id.layout_check_update)
    void udpateClick() {
        if (!Utils.isFastDoubleClick()) {
            if (!network.isNetworkAvailable()) {
                app.toast(R.string.need_network);
            } else {
                app.toast(R.string.update_start);
                // This class's full name is passed so that updateResp can tell its own update
                // answers apart from those asked for elsewhere.
                systemActions.update(true, this.getClass().getName());
                // clear the history if needed.
                if (!isDownloadDirEmpty()) {
                    clearHistoryApkFiles();
                }
            }
        }
    }

    @Click(R.id.layout_feedback)
    void sendMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String addr = app.getString(R.string.about_mail_ceo_addr);
        intent.setData(Uri.parse("mailto:" + addr));
        intent.putExtra(Intent.EXTRA_SUBJECT, app.getString(R.string.about_mail_ceo_theme));

        // If no installed app handles the mailto intent, the address is copied to the clipboard so
        // the user can still send mail by hand.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        if (resInfo.size() == 0) {
            copyToClipboard(addr);
        } else {
            // startActivity can still throw after a handler was found; the clipboard fallback
            // covers that, and the analytics event is still recorded.
            try {
                startActivity(intent);
            } catch (Exception e) {
                copyToClipboard(addr);
                e.printStackTrace();
            }
            analyticsUtils.addSingleEvent("setting_mail_ceo_click");
        }
    }

    private void copyToClipboard(String text) {
        // The success toast is shown before the text is written to the clipboard.
        app.toast(app.getString(R.string.about_mail_copy_success));
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * Shows the rate_torrenor entries over rlMask. Tapping an entry closes the panel and passes
     * its position to handleChooseItem; the second listener only closes the panel.
     */
    private void showRatePannel() {
        // One color per entry of rate_torrenor: the first entry uses txt_tip_redial and the others
        // black.
        int[] colors = new int[2];
        for (int i = 0; i < colors.length; i++) {
            if (i == 0) {
                colors[i] = getResources().getColor(R.color.txt_tip_redial);
            } else {
                colors[i] = Color.BLACK;
            }
        }
        messagePannel.showMessagePannel(rlMask, getResources().getStringArray(R.array.rate_torrenor), colors, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                messagePannel.cancelMessagePannel();
                handleChooseItem(position);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagePannel.cancelMessagePannel();
            }
        });
    }

    /**
     * Only position 0 does anything (it opens the store page); any other entry just leaves the
     * panel closed.
     */
    private void handleChooseItem(int position) {
        switch (position) {
            case 0:
                Utils.showMarket(context);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the UI thread. Answers tagged with another class name are ignored. NONE shows an
     * up-to-date toast, NORMAL opens the update dialog, and any other type is dropped here.
     */
    @UiThread
    @ViewInterfaceMethod
    public void updateResp(UpdateType type, final ApkVersion remote, String clsFullName) {
        if (clsFullName.equals(this.getClass().getName())) {
            switch (type) {
                case NONE:
                    app.toast(R.string.update_up_to_date);
                    break;

                case NORMAL:
                    handleNormalUpdate(remote);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The chosen dialog index is saved together with the remote full version through updateSave;
     * index 0 also opens the store page.
     */
    private void handleNormalUpdate(final ApkVersion remote) {
        dialogHandle.showNormalUpdateDialog(context, new DialogListCallback() {
            @Override
            public void onItemClick(int which) {
                systemActions.updateSave(which, remote.getFullVersion());
                if (which == 0) {
                    Utils.showMarket(context);
                }
            }
        });
    }

    /**
     * Counts as empty when the download path is null, the directory does not exist, or listFiles
     * returns null or no entries; for example, a directory holding one old .apk gives false.
     */
    private boolean isDownloadDirEmpty() {
        boolean isEmpty = true;
        String dirDL = fileHandler.getFileDirByType(IFileHandler.DataDir.DOWNLOAD);
        if (!Utils.isNull(dirDL)) {
            File dir = new File(dirDL);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                isEmpty = files == null || files.length == 0;
            }
        }
        return isEmpty;
    }

    /**
     * Called only after isDownloadDirEmpty returned false, so the download path is non-null here.
     * Only names ending in .apk are deleted, and other files are kept.
     */
    private void clearHistoryApkFiles() {
        File[] files = new File(fileHandler.getFileDirByType(IFileHandler.DataDir.DOWNLOAD)).listFiles();
        if (files != null) {
            for (File f : files) {
                String path = f.getAbsolutePath();
                if (path.endsWith(".apk")) {
                    systemActions.deleteFile(path);
                }
            }
        }
    }

    /**
     * Tapping the dim mask outside the panel dismisses it.
     */
    @Click(R.id.rl_mask)
    void maskClick() {
        messagePannel.cancelMessagePannel();
    }

    @Override
    public void onBackPressed() {
        handleBackpress();
    }

    /**
     * Shared by the title back button and the system back key: a visible mask means the panel is
     * open, so that press closes it instead of leaving the screen.
     */
    private void handleBackpress() {
        if (rlMask.getVisibility() == View.VISIBLE) {
            messagePannel.cancelMessagePannel();
        } else {
            finish();
        }
    }
}
