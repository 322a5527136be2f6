/*
 * Shows a QR code with the name and avatar of either the signed-in user or a group passed in as
 * extras. The code image is generated into an image cache file, and the outcome comes back through
 * showGenerateQRCodeResult. On success the image is loaded, the function buttons are shown, and
 * after a delay the layout may be animated to make room. Share and download both copy the drawn
 * canvas on the UI thread into the volatile snapshot field, then write it in the background to the
 * camera album. Share then opens a chooser and download shows a toast, and both need qrCodePath to
 * be set by generateQrCode first.
 */
package me.torrenor.mobileedu.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.QRCodeActions;
import me.torrenor.mobileedu.actions.interfaces.IQRCode;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.CallbackWithParam;
import me.torrenor.mobileedu.net.image.SimpleSHA1;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * This Activity will display the qrcode and info of the current user or of a group.
 *
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_my_qrcode)
public class MyQRCodeActivity extends BaseActivity{

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @ViewById(R.id.relative_canvas)
    RelativeLayout relativeCanvas;
    @ViewById
    CGImageView img_my_qrcode;
    @ViewById
    CGImageView img_avatar;
    @ViewById
    RelativeLayout rl_function;
    @ViewById
    TextView txt_name;
    @ViewById
    TextView txt_tips;
    @App
    MainApp app;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(QRCodeActions.class)
    IQRCode qrcodeActions;
    @Pref
    UserInfoSP_ userInfoSp;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;

    private String qrCodePath;
    private String qrCodeUrl;
    private volatile Bitmap snapshot;

    /**
     * Defaults to false, and when it is true the group extra must be non-null because
     * fillGroupInfo and generateQrCode dereference it without checks.
     */
    @Extra("is_group")
    boolean isGroup = false;
    @Extra("group")
    DuduGroup duduGroup;

    @AfterViews
    void afterViews() {

        if(isGroup){
            setTitleText(R.string.title_qrcode_group);
            fillGroupInfo();
        }
        else {
            setTitleText(R.string.title_qrcode_my);
            fillUserInfo();
        }
        generateQrCode();
    }

    @Click(R.id.txt_title_lift)
    void titleBackClick() {
        onBackPressed();
    }


    @Click
    void btnShareClick() {

        // The snapshot must be taken here on the UI thread before the background save reads it;
        // the field is volatile so the worker thread sees the new bitmap.
        takeQRCodeSnapshot();
        saveQRCodeSnapshot(new CallbackWithParam<Boolean>() {
            @Override
            public void onResult(Boolean result) {

                // Only opens the chooser after a successful save, since the shared Uri points at
                // the file that was just written.
                if (result)
                    openShareIntent();
            }
        });

        analyticsUtils.addSingleEvent("qrcode_share_count");
    }

    @UiThread
    void openShareIntent() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getSnapFile()));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.qrcode_share_using)));
    }

    @Click
    void btnDownloadClick() {

        takeQRCodeSnapshot();
        saveQRCodeSnapshot(new CallbackWithParam<Boolean>() {
            @Override
            public void onResult(Boolean isSucc) {
                app.toast(isSucc
                        ? R.string.tips_image_save_succ
                        : R.string.tips_image_save_fail);
            }
        });

        analyticsUtils.addSingleEvent("qrcode_download_count");
    }

    /**
     * Draws the canvas on the UI thread and keeps a copy for saveQRCodeSnapshot to write.
     */
    private void takeQRCodeSnapshot() {

        relativeCanvas.setDrawingCacheEnabled(true);
        Bitmap cache = relativeCanvas.getDrawingCache();
        // The cache is copied because disabling the drawing cache on the next line frees it; when
        // no cache can be drawn, snapshot becomes null and doSaveQRCode reports failure.
        snapshot = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        relativeCanvas.setDrawingCacheEnabled(false);
    }

    @Background
    void saveQRCodeSnapshot(CallbackWithParam<Boolean> callback) {

        boolean result = doSaveQRCode(snapshot);
        // The callback runs on the background thread; the share path then switches back through
        // the @UiThread openShareIntent.
        callback.onResult(result);
    }

    private File getSnapFile() {

        // Reuses the cached code image's file name, for example "<sha1>.jpg", so a given code
        // always maps to the same album path; qrCodePath is set in afterViews through
        // generateQrCode.
        File src = new File(qrCodePath);
        String camDir = fileHandler.getCameraAlbumFolder();
        return camDir == null ? null : new File(camDir, src.getName());
    }

    private boolean doSaveQRCode(Bitmap bitmap) {

        boolean saved = false;
        if (bitmap != null) {
            File dst = getSnapFile();
            if (dst == null) {
                return false;
            }
            imageUtils.saveBitmap(dst, bitmap, Bitmap.CompressFormat.JPEG);
            // Success is judged by the file existing afterwards, and only then is it handed to
            // media scanning so it appears in the gallery.
            if (dst.exists()) {
                fileHandler.scanImageFile(dst.getAbsolutePath());
                saved = true;
            }
        }
        return saved;
    }

    private void generateQrCode() {

        // The target size in pixels comes from a dimension resource and is reused as both sides of
        // the square image.
        int width = getResources().getDimensionPixelSize(R.dimen.qrcode_my_code_img_w);
        String localFile;

        if(isGroup){
            qrCodeUrl = "https://api.qrhost.example/qr/group/" + duduGroup.getGroupId();

            //cache_file_name: SHA1(groupId + avatarUrl + language)
            localFile = SimpleSHA1.SHA1(duduGroup.getGroupId() + duduGroup.getAvatarUrl()
                    + languageUtils.getCurrentLanguage());
        }
        else{
            String uid = userInfoSp.uid().get();
            qrCodeUrl = "https://api.qrhost.example/qr/" + uid;
            //cache_file_name: SHA1(uid + avatarUrl + language)
            localFile = SimpleSHA1.SHA1(uid + userInfoSp.avatarUrl().get()
                    + languageUtils.getCurrentLanguage());
        }

        // Because the avatar URL and the language are part of the hashed name, changing either
        // gives a new cache file instead of the old image. The cache directory string and the name
        // are joined without adding a separator.
        qrCodePath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE) + localFile + ".jpg";
        // Returns nothing here, and the outcome is handled by handleQrCodeGenResult when
        // showGenerateQRCodeResult is called.
        qrcodeActions.generateQrcode(qrCodeUrl, qrCodePath, width);
    }

    @UiThread
    @ViewInterfaceMethod
    public void showGenerateQRCodeResult(boolean result, String path) {

        handleQrCodeGenResult(result, path);
    }

    private void handleQrCodeGenResult(boolean result, String localFile) {

        if (!result) {
            app.toast(R.string.qrcode_gen_failed);
        } else {
            int w = getResources().getDimensionPixelSize(R.dimen.qrcode_my_code_img_w);
            img_my_qrcode.load(localFile, ImageLoadType.ORIGINAL, 0, new ResizeOptions(w, w));
            rl_function.setVisibility(View.VISIBLE);
            // Runs 200 ms later so the positions are measured after the function row has become
            // visible.
            reSizeAll();
        }
    }

    @UiThread(delay = 200)
    void reSizeAll() {

        int minLine = getResources().getDimensionPixelSize(R.dimen.qrcode_rl_album_ml);
        int[] xyFunction = new int[2];
        rl_function.getLocationOnScreen(xyFunction);

        int[] xyTips = new int[2];
        txt_tips.getLocationOnScreen(xyTips);

        int yFunc = xyFunction[1];
        int yTips = xyTips[1] + txt_tips.getHeight();
        // Pixel gap between the bottom of the tips text and the top of the function row, which is
        // negative when they overlap.
        int prefer = yFunc - yTips;

        // enough space between the tips and the function buttons
        if (prefer > minLine) {
            return;
        }

        RelativeLayout.LayoutParams tipsLp = (RelativeLayout.LayoutParams) txt_tips.getLayoutParams();
        int tmlTips = tipsLp.topMargin;
        RelativeLayout.LayoutParams qrLp = (RelativeLayout.LayoutParams) img_my_qrcode.getLayoutParams();
        int tmlQr = qrLp.topMargin;

        // Since prefer is at most minLine here, this is zero or negative. For example, minLine 40
        // and prefer 10 give (10-40)/2 = -15, which lowers both top margins by 15 px.
        int animateMargin = (prefer - minLine) / 2;
        animateToChangeLayout(tipsLp, qrLp, tmlTips, tmlQr, animateMargin);
    }

    private void animateToChangeLayout(
            RelativeLayout.LayoutParams tipsLp, RelativeLayout.LayoutParams qrLp,
            int tmlTips, int tmlQr, int animateMargin) {
        // The animation runs for 300 ms. Each frame adds the animated value to the margins
        // captured before it started, so the end result is absolute rather than cumulative, and
        // setting the layout params on every frame forces a relayout.
        ValueAnimator animator = ValueAnimator.ofInt(0, animateMargin);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            int addMargin = (int) animation.getAnimatedValue();
            tipsLp.topMargin = tmlTips + addMargin;
            qrLp.topMargin = tmlQr + addMargin;
            txt_tips.setLayoutParams(tipsLp);
            img_my_qrcode.setLayoutParams(qrLp);
        });
        animator.start();
    }

    private void fillUserInfo() {

        txt_name.setText(faceUtils.getFaceTextImage(userInfoSp.nickname().get(), txt_name));
        String imgUrl = userInfoSp.avatarUrl().get();
        img_avatar.load(imgUrl, ImageLoadType.THUMB_ONLY);
    }

    private void fillGroupInfo(){

        txt_name.setText(faceUtils.getFaceTextImage(duduGroup.getGroupName(), txt_name));
        String imgUrl = duduGroup.getAvatarUrl();
        img_avatar.load(imgUrl, ImageLoadType.THUMB_ONLY);

        // Only the group variant replaces the tips text, while the user variant keeps whatever the
        // layout defines.
        txt_tips.setText(R.string.qrcode_group_tips); // show tips

    }
}
