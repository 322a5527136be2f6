/*
 * Lets the user take a photo with the live camera preview or pick one from the album, then passes
 * it to FaceTemplateEditActivity_. The camera path goes takePictureClick, then the preview bean,
 * then onPictureTake or onTakePictureFail, and finally goNext with fromCamera true. The album path
 * goes through the image chooser and a square crop, then goNext with fromCamera false. The
 * takingPicture flag blocks a second capture until the preview bean calls back. A RESULT_OK from
 * the edit screen closes this activity with RESULT_OK as well.
 */
package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.TakeEmojiPicturePreview;
import me.torrenor.mobileedu.activity.view.interfaces.ITakeEmojiPicturePreview;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.crop.Crop;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_take_emoji_picture)
public class TakeEmojiPictureActivity extends BaseActivity {

    /**
     * Request code for the image chooser; its result arrives in onSelectPicture.
     */
    private static final int REQUEST_CHOOSE_PIC = 101;

    private static final int REQUEST_CROP_PIC = 102;

    /**
     * Request code for the edit screen; only a RESULT_OK from it makes this activity finish with
     * RESULT_OK.
     */
    private static final int REQUEST_NEXT = 103;

    @Bean(TakeEmojiPicturePreview.class)
    ITakeEmojiPicturePreview takeEmojiPicturePreview;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Pref
    PhoneSP_ phoneSp;

    @Pref
    ScreenSP_ screenSP;

    @ViewById(R.id.layout_preview)
    RelativeLayout layoutPreview;

    /**
     * Set by a shutter press and cleared by onPictureTake or onTakePictureFail; while it is true,
     * further presses are ignored.
     */
    private boolean takingPicture = false;

    /**
     * Starts on the front camera, is flipped by cameraSwitchClick and is reported as
     * camera_position in getParamsMap.
     */
    boolean isCameraFront = true;

    /**
     * The default of 2 only holds until afterViews loads the stored CPU capacity.
     */
    private int cpuLevel = 2;

    /**
     * Sent unchanged as codec_aspect by getParamsMap.
     */
    private int screenAspect = 1820;

    @AfterViews
    void afterViews() {
        cpuLevel = phoneSp.cpuCapacity().get();
        ViewGroup.LayoutParams params = layoutPreview.getLayoutParams();
        // Sets the preview container's height to the stored screen width.
        params.height = screenSP.width().get();
        layoutPreview.setLayoutParams(params);
        // The GLSurfaceView is created in code and attached to the container before the preview
        // bean is given it to render into.
        GLSurfaceView preview = new GLSurfaceView(this);
        layoutPreview.addView(preview);
        takeEmojiPicturePreview.showPreview(preview);
    }

    @Click({R.id.btn_action_back, R.id.img_back})
    void backClick() {
        onBackPressed();
    }

    @Click(R.id.album)
    void albumClick() {
        // Asks the chooser for exactly one image, with a camera button offered; the picked path
        // comes back to onSelectPicture.
        ImageChooseActivity_.intent(this).
                frontCamera(true).
                needCameraButton(true).
                maxImageNumber(1).
                action("me.torrenor.mobileedu_ACTION_PICK_ONE").
                startForResult(REQUEST_CHOOSE_PIC);
    }

    @Click(R.id.camera_switch)
    void cameraSwitchClick() {
        // Flips the flag first so that the manager and getParamsMap both see the new side.
        isCameraFront = !isCameraFront;
        voipAndroidManager.switchCameraFrontBack(isCameraFront);
    }

    @OnActivityResult(REQUEST_CHOOSE_PIC)
    void onSelectPicture(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The chooser returns a file path under "pic_path", which is wrapped as a file Uri for
            // the cropper.
            String is = data.getStringExtra("pic_path");
            Uri source = Uri.fromFile(new File(is));
            // The crop output goes into the avatar cache directory, and the millisecond timestamp
            // keeps each pick's file name distinct.
            String croppedFilePath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AVATAR) + "avatar_" + System.currentTimeMillis() + ".png";
            Uri destination = Uri.fromFile(new File(croppedFilePath));
            // asSquare forces a 1:1 crop; the result returns under Crop.REQUEST_CROP to
            // onCropPicture.
            Crop.of(source, destination).asSquare().start(this);
        }
    }

    @OnActivityResult(Crop.REQUEST_CROP)
    void onCropPicture(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Crop.getOutput gives back the destination Uri, whose path goes on as a non-camera
            // picture.
            String path = Crop.getOutput(result).getPath();
            goNext(path, false);
        }
    }

    @OnActivityResult(REQUEST_NEXT)
    void onNextResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Click(R.id.btn_record)
    void takePictureClick() {
        // Drops presses that Utils.isFastDoubleClick flags under the "take.picture" key.
        if (Utils.isFastDoubleClick("take.picture")) {
            return;
        }

        if (takingPicture) {
            return;
        }
        // Set before the capture starts, so a press during the capture returns early.
        takingPicture = true;
        takeEmojiPicturePreview.takePicture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle so the preview's GL surface pauses and resumes with the activity.
        takeEmojiPicturePreview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        takeEmojiPicturePreview.onResume();
    }

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("camera_position", isCameraFront ? "front" : "back");
        paramMap.put("codec_bitrate", "128");
        paramMap.put("codec_aspect", String.valueOf(screenAspect));
        paramMap.put("cpu_capacity", String.valueOf(cpuLevel));
        return paramMap;
    }

    @Override
    public boolean needCamera() {
        return true;
    }

    /**
     * Callback for a successful capture; it clears the flag so another shot is possible, then
     * forwards the path as a camera picture.
     */
    void onPictureTake(String path) {
        takingPicture = false;
        goNext(path, true);
    }

    void goNext(String picPath, boolean fromCamera) {
        Utils.debugFormat("TakePicture %s camera:%s", picPath, fromCamera);
        FaceTemplateEditActivity_.intent(this)
                .fromCamera(fromCamera)
                .picPath(picPath)
                .startForResult(REQUEST_NEXT);
    }

    /**
     * Clears the flag so that the shutter button works again after a failed capture.
     */
    void onTakePictureFail() {
        takingPicture = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the shared VoIP manager on the front camera when this screen goes away.
        isCameraFront = true;
        voipAndroidManager.switchCameraFrontBack(isCameraFront);
    }

}
