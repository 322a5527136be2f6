package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import me.torrenor.mobileedu.GlobalData;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.QRCodeActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IQRCode;
import me.torrenor.mobileedu.constant.ReqCode;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * Scans a QR code with the camera or from a picture of the album. The codes the app makes
 * (MyQRCodeActivity) open the user's page or the group's page.
 */
@EActivity(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @ViewById(R.id.image_preview)
    SurfaceView imagePreview;
    @ViewById(R.id.view_scan_window)
    View viewScanWindow;

    @Bean(QRCodeActions.class)
    IQRCode qrCodeActions;
    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;

    Camera camera;
    /**
     * The camera's preview size, read once when it opens rather than for every frame.
     */
    private Camera.Size previewSize;
    private boolean surfaceReady;
    /**
     * Set while a frame is decoded or a code is looked up: QRCodeActions turns one frame at a time.
     */
    private boolean decoding;

    @AfterViews
    void afterViews() {
        setTitleText(R.string.title_qrcode_scan);
        imagePreview.getHolder().addCallback(this);
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        onBackPressed();
    }

    @Click(R.id.btn_my_qrcode)
    void myQRCodeClick() {
        MyQRCodeActivity_.intent(this).start();
    }

    @Click(R.id.btn_album)
    void albumClick() {
        startActivityForResult(new Intent("me.torrenor.mobileedu_ACTION_PICK_ONE"), ReqCode.CAPTURE_QRCODE);
    }

    @OnActivityResult(ReqCode.CAPTURE_QRCODE)
    void onPictureChosen(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && !Utils.isNull(data.getStringExtra("pic_path"))) {
            qrCodeActions.decodeQrCodeFromFile(data.getStringExtra("pic_path"), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is held by another app; the album still works.
            Utils.debug("QRCode camera open failed " + e.getMessage());
            return;
        }
        previewSize = camera.getParameters().getPreviewSize();
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(imagePreview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * The frame is turned upright (a quarter turn) before decoding, so the scan window is mapped
     * from the screen to the turned frame: the frame's height across, its width down.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding) {
            return;
        }
        decoding = true;
        int across = previewSize.height;
        int down = previewSize.width;
        GlobalData.setCapture_data(data);
        qrCodeActions.checkQRCode(previewSize.width, previewSize.height,
                viewScanWindow.getLeft() * across / imagePreview.getWidth(),
                viewScanWindow.getTop() * down / imagePreview.getHeight(),
                viewScanWindow.getWidth() * across / imagePreview.getWidth(),
                viewScanWindow.getHeight() * down / imagePreview.getHeight());
    }

    /**
     * A frame with no code lets the next one in.
     */
    @UiThread
    @ViewInterfaceMethod
    public void showQRCodeScanResult(String result) {
        if (result == null) {
            decoding = false;
        } else {
            openQRCode(result);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void showQRCodeDecodeResult(String result, String fileName, boolean needCrop) {
        if (result == null) {
            mApp.toast(R.string.qrcode_decode_failed);
        } else {
            decoding = true;
            openQRCode(result);
        }
    }

    /**
     * A group's code ends in /qr/group/&lt;groupId&gt;, found as the find page finds a group id;
     * any other is taken for a user's, /qr/&lt;uid&gt;.
     */
    private void openQRCode(String code) {
        if (code.contains("/qr/group/")) {
            contactsActions.findContact(code.substring(code.lastIndexOf('/') + 1));
        } else {
            contactsActions.queryUserInfoByQRCode(code);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void searchUserInfoResultResp(DuduContact contact) {
        if (contact == null) {
            notFound();
            return;
        }
        contactInfoUtils.showContactPage(contact);
        finish();
    }

    @UiThread
    @ViewInterfaceMethod
    public void fetchContactInfoResultResp(int resultType, DuduContact[] contacts, DuduGroup[] groups) {
        if (resultType != 2000 || groups == null || groups.length == 0) {
            notFound();
            return;
        }
        GroupInfoActivity_.intent(this).group(groups[0]).start();
        finish();
    }

    /**
     * No one has the code: scanning goes on.
     */
    private void notFound() {
        mApp.toast(R.string.str_find_empty_result);
        decoding = false;
    }
}
