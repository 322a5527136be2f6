/*
 * Runs the app's start-up work off the main thread and reports to the view how long it took. It
 * first sets up the network handler from the stored session and phone code and configures the IM
 * service. It then measures the CPU level, trims the debug log, and makes sure the emoji, costume
 * and beauty settings are in place. Shared preferences hold version numbers and flags, so assets
 * are unpacked or downloaded again only when a version differs or a marker file is missing. A
 * static lock and flag make sure at most one emoji download loop runs at a time across all
 * instances.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.actions.interfaces.IInitializeAction;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.PhoneHandler;
import me.torrenor.mobileedu.handler.TemplateHandler;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IPhoneHandler;
import me.torrenor.mobileedu.handler.interfaces.ITemplateData;
import me.torrenor.mobileedu.model.BeautySetup;
import me.torrenor.mobileedu.model.CommonResult;
import me.torrenor.mobileedu.model.DownloadEmojiHashCode;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.DiscoverSP_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.FaceModelSP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UNZipStatusSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CountryUtils_;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.viewinterfaces.IInitializeView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class InitializeAction extends BaseActions implements IInitializeAction {
    /**
     * Guards downloadingEmoji; being static, it is shared by every instance, so concurrent
     * checkEmoji calls from different instances also see each other.
     */
    private static final Object DownloadEmojiLock = new Object();

    @RootContext
    Context context;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(FileHandler.class)
    IFileHandler mFileHandler;
    @Pref
    UNZipStatusSP_ unZipStatusSP;
    @Pref
    FaceBeautySP_ mFaceBeautySp;
    @Pref
    CostumSP_ costumSp;
    @Pref
    DiscoverSP_ discoverSp;
    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    SystemSP_ systemSp;
    @Pref
    SessionSP_ sessionSp;
    @Pref
    FaceModelSP_ faceModelSp;
    @Pref
    PhoneSP_ mPhoneSp;
    @App
    MainApp mApp;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    @Bean(CostumHandler.class)
    ICostum costumHandler;
    @Bean
    IMService mIMService;
    @Bean(CostumeActions.class)
    ICostumeAction costumeAction;
    @Bean(PhoneHandler.class)
    IPhoneHandler mPhoneHandler;
    @Bean(TemplateHandler.class)
    ITemplateData templateHandler;
    @Bean(Device.class)
    IDevice mDevice;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(FileUtils.class)
    IFile fileUtils;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @ViewInterface
    IInitializeView view;
    /**
     * Compared with the version saved in unZipStatusSP and appended to both download URLs; raising
     * it makes emojiNotExist true on every device until the new archives have been fetched.
     */
    private static final int emojiVersion = 9;
    /**
     * Set to true while a download loop runs; read and written only under DownloadEmojiLock.
     */
    private static boolean downloadingEmoji = false;

    @Override
    @Background
    public void initializeAfterInject() {
        // In the generated subclass, checkEmoji, checkCostume and checkBeautySetting are queued to
        // the executor and not awaited, so the elapsed time sent to the view covers only the steps
        // that run inline here.
        long startTime = System.currentTimeMillis();
        checkEmoji();
        String session = sessionSp.session().get();
        String phoneCode = userInfoSp.phoneCode().get();
        // Must come before checkBeautySetting, which calls the network handler.
        netHandler.init(session, phoneCode);
        setIMServiceProperty();
        phoneCapacity();
        cleanLogFile();
        faceUtils.loadEmoji();
        checkCostume();
        checkBeautySetting();
        view.responseOfUnZipAction(System.currentTimeMillis()-startTime);
    }

    /**
     * True if the saved version differs from emojiVersion or if either marker file is missing from
     * the GIF or EMOJI directory, so a partly deleted directory also triggers a download.
     */
    private boolean emojiNotExist() {
        return unZipStatusSP.emojiVersion().get() != emojiVersion
                || !new File(fileHandler.getFileDirByType(IFileHandler.DataDir.GIF),
                "f100a.gif").exists()
                || !new File(fileHandler.getFileDirByType(IFileHandler.DataDir.EMOJI),
                "1.png").exists();
    }

    @Background
    @Override
    public void checkEmoji() {
        Utils.debug("Download emoji start");
        // Counts only real download attempts; seconds spent waiting offline are not counted.
        // Because it breaks when tryTimes > 10, at most 11 attempts are made (0 through 10 pass
        // the check, then 11 breaks).
        int tryTimes = 0;
        // The check and the set happen under one lock, so a second caller sees true and returns at
        // once without starting its own loop.
        synchronized (DownloadEmojiLock) {
            if (downloadingEmoji) {
                Utils.debug("Download emoji downloading");
                return ;
            }
            downloadingEmoji = true;
        }

        while (true) {
            // Checks every second until the emoji files exist or the download attempts run out.
            if (emojiNotExist())
                try {
                    // While offline the loop sleeps one second and continues, which skips the
                    // trailing sleep, and it keeps waiting for as long as the network stays
                    // unavailable.
                    if (!network.isNetworkAvailable()) {
                        Utils.debug("Download emoji,network is unavalable,try angain aster 1s");
                        Thread.sleep(1000);
                        continue;
                    }else if (tryTimes>10){
                        break;
                    }else {
                        tryTimes++;
                        Utils.debug("Download emoji and unzip");
                        DownloadEmojiHashCode downloadEmojiHashCode = null;
                        if (downloadEmojiHashCode == null)
                            downloadEmojiHashCode = new DownloadEmojiHashCode();
                        // The GIF archive is handled first, then the static emoji archive; if
                        // either call throws, the catch below skips the version write.
                        downloadAndUnzipFile(fileHandler.getFileDirByType(IFileHandler.DataDir.GIF), "http://cdn.example/img/1/face_gif?" + emojiVersion, downloadEmojiHashCode.getGifHashCode());
                        downloadAndUnzipFile(fileHandler.getFileDirByType(IFileHandler.DataDir.EMOJI), "http://cdn.example/img/4/emoji?" + emojiVersion, downloadEmojiHashCode.getStaticHashCode());
                        // Written only after both archives have been processed without an
                        // exception, so a failed attempt leaves the old version and emojiNotExist
                        // stays true for the next pass.
                        unZipStatusSP.emojiVersion().put(emojiVersion);
                        Utils.debug("Download emoji and unzip over");
                    }
                } catch (Exception e) {
                    Utils.debug("Unzip emoji failed:" + e.getMessage());
                    e.printStackTrace();
                }
            else{
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Utils.debug("Download emoji checkover");
        // Cleared after the loop exits, whether the files now exist or the attempts ran out, so a
        // later call can start a fresh loop.
        synchronized (DownloadEmojiLock) {
            downloadingEmoji = false;
        }
    }


    /**
     * Runs at most once per 86,400,000 ms (24 hours) and never again once showDiscover is true.
     * The check time is saved after a successful lookup whether or not the address matched. If the
     * lookup throws, the time is not saved, so the next call tries again.
     */
    private void checkDiscoverEntry(){
        if(!discoverSp.showDiscover().get() && System.currentTimeMillis()-discoverSp.showDiscoverCheckTime().get()>=86400000l){
            try {
                // The discover entry is shown once the check host resolves to the marker address.
                InetAddress address = InetAddress.getByName("dns-check.example");
                String strIp = address.getHostAddress();
                Utils.debug("checkDiscoverEntry : "+ (strIp == null ? "null" : strIp));

                if(!Utils.isNull(strIp) && strIp.equals("203.0.113.2"))
                    discoverSp.showDiscover().put(true);
                discoverSp.showDiscoverCheckTime().put(System.currentTimeMillis());
            } catch (Exception e) {
                Utils.debug("checkDiscoverEntry error : " +e.getMessage());
            }
        }
    }


    private void cleanLogFile() {
        File file = new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.LOG), "debug.log");
        // The limit is 8 × 1024 × 1024 = 8,388,608 bytes; a log of exactly that size is kept.
        if (file.exists() && file.length() > 1024 * 1024 * 8) {
            fileUtils.deleteFile(file.getAbsolutePath());
        }
    }

    private void setIMServiceProperty() {
        // Reads the app-wide default preferences, not one of the injected wrappers; if the key is
        // missing, encryption is off.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp.getApplicationContext());
        boolean isEncrypt = prefs.getBoolean("is_encrypt", false);
        Utils.debug("IS_ENCRYPT " + isEncrypt);
        mIMService.setEncrypt(isEncrypt);
        mIMService.setLocalIp(mDevice.getIpAddress());
    }

    private void unZip() {
        long sTime = System.currentTimeMillis();
        CountryUtils_.getInstance_(context).getAllCountries();
        long time = System.currentTimeMillis() - sTime;
        view.responseOfUnZipAction(time);
    }

    private void phoneCapacity() {
        Utils.debug("CPU current level:" + mPhoneSp.cpuCapacity().get());
        if (!mPhoneSp.local().get() && System.currentTimeMillis() < mPhoneSp.lastUpdate().get() + 24 * 60 * 60 * 1000) {
        }
        // The CPU level is measured and stored again on every start; the value is read back from
        // the preference afterwards.
        int cpuLevel = mPhoneHandler.getLocalCpuCapacity();
        mPhoneSp.cpuCapacity().put(cpuLevel);
        Utils.debug("CPU level:" + mPhoneSp.cpuCapacity().get());
        // isDefault is true only until the first run, so the level-based choice is made once and
        // later user changes to enable are not overwritten. Example: level 2 disables beauty and
        // level 3 enables it.
        if (mFaceBeautySp.isDefault().get()) {
            mFaceBeautySp.isDefault().put(false);
            mFaceBeautySp.enable().put((mPhoneSp.cpuCapacity().get() < 3) ? false : true);
        }

    }

    @Deprecated
    @Background
    void checkFaceModel() {
        File faceModelFile = new File(filehandler.getFaceFileDirByType(IFileHandler.FaceDir.MODEL));

        // Runs when the saved model version is below 2 or the directory is missing. The directory
        // is deleted, recreated and filled again from the bundled asset.
        if (faceModelSp.version().get() < 2 || !faceModelFile.exists()) {
            try {
                fileHandler.deleteFile(faceModelFile);

                if (!faceModelFile.exists()) {
                    faceModelFile.mkdirs();
                }

                InputStream is = context.getAssets().open("face_model.zip");
                zipUtils.extnativeZipFileList(is, faceModelFile.getAbsolutePath());
                // Both values go into one editor and are applied together, so the version and the
                // success flag stay in step.
                faceModelSp.edit().
                        version().put(2).
                        unzipSuccess().put(true).
                        apply();
            } catch (Exception e) {
                Utils.debug("checkFaceModel error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Background
    void checkCostume() {
        File costumPath = new File(fileHandler.getFileDirByType(IFileHandler.DataDir.COSTUM));

        // Unpacks again when the saved version is below 76, when the directory is missing, or when
        // it lists fewer than 2 entries (a directory holding one file is rebuilt). A null
        // listFiles result does not trigger this clause on its own.
        if (costumSp.version().get() < 76 || !costumPath.exists() || costumPath.listFiles() != null && costumPath.listFiles().length < 2) {
            try {
                fileHandler.deleteFile(costumPath);

                if (!costumPath.exists()) {
                    costumPath.mkdirs();
                }

                InputStream is = context.getAssets().open("costume.zip");
                zipUtils.extnativeZipFileList(is, costumPath.getAbsolutePath());
                // The version is saved before the JSON is split, so if divideJsonFile throws, the
                // archive is not unpacked again on the next start.
                costumSp.version().put(76);
                costumeAction.divideJsonFile(costumHandler.getCostum("zhi"));
                // The local broadcast tells in-process listeners that the costume files are ready;
                // a listener must register for this exact action string.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("costume.unzip.over"));

            } catch (Exception e) {
                Utils.debug("checkCostum error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Background
    void checkBeautySetting() {
        Utils.debug("checkBeautySetting");
        // Asks the server only while no beauty setup has been saved and there is no session (null
        // or empty).
        if (!mFaceBeautySp.isSet().get() && TextUtils.isEmpty(sessionSp.session().get())) {
            String country = languageUtils.getCurrentLanguage();
            CommonResult<BeautySetup> beautySetupResult = netHandler.getBeautySetup(country);
            // Only result code 2000 with non-null data counts as success; anything else leaves
            // isSet false, so the next start asks again.
            if (beautySetupResult != null && beautySetupResult.getResultCode() == 2000 && beautySetupResult.getData() != null) {
                Utils.debug("checkBeautySetting receive setting from server");
                mFaceBeautySp.lightLevel().put(beautySetupResult.getData().getLight());
                mFaceBeautySp.colorLevel().put(beautySetupResult.getData().getColor());
                mFaceBeautySp.epoLevel().put(beautySetupResult.getData().getEpo());
                mFaceBeautySp.thinLevel().put(beautySetupResult.getData().getThin());
                // The server strength is applied to whichever template index is currently selected
                // in the preferences.
                templateHandler.setTemplateStength(mFaceBeautySp.templateIndex().get(), beautySetupResult.getData().getStrength());
                // Set last, so an exception during the writes above leaves isSet false and the
                // fetch is repeated.
                mFaceBeautySp.isSet().put(true);
            } else {
                Utils.debug("checkBeautySetting acquire setting fail");
            }
        }
    }

}
