package me.torrenor.mobileedu.activity;

import android.widget.TextView;

import java.io.File;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.FaceTemplateHandler;
import me.torrenor.mobileedu.handler.interfaces.IFaceTemplate;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.FaceTemplateEditView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * The second step of making a face template from a photo (taken with the camera, or picked):
 * the user places the eye and mouth boxes on the photo, and "save" builds the template from the
 * photo and the boxes. A built template ends the page with RESULT_OK.
 */
@EActivity(R.layout.activity_face_template_edit)
public class FaceTemplateEditActivity extends BaseActivity {

    @Extra("pic_path")
    String picPath;

    /**
     * Whether the photo was just taken with the camera rather than picked from the album.
     */
    @Extra("from_camera")
    boolean fromCamera;

    @ViewById(R.id.v_face_template_edit)
    FaceTemplateEditView faceTemplateEditView;

    @ViewById(R.id.txt_title_right)
    TextView txtTitleRight;

    @Bean(FaceTemplateHandler.class)
    IFaceTemplate faceTemplateHandler;

    @AfterViews
    void afterViews() {
        // Without the photo there is nothing to edit.
        if (picPath == null || !new File(picPath).isFile()) {
            finish();
            return;
        }
        setTitleText(R.string.pick_face_template);
        txtTitleRight.setText(R.string.menu_save);
        faceTemplateEditView.setTemplateImage(picPath);
    }

    @Click(R.id.txt_title_right)
    void saveClick() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        txtTitleRight.setEnabled(false);
        dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
        faceTemplateHandler.createAvatarImageFromPic(picPath, faceTemplateEditView.getFaceViewsRects());
    }

    @UiThread
    @ViewInterfaceMethod
    void createFaceTemplateFromImageResponse(boolean isSucc) {
        dialogHandle.closeProgressDialog();
        if (isSucc) {
            setResult(RESULT_OK);
            finish();
        } else {
            txtTitleRight.setEnabled(true);
            mApp.toast(R.string.face_template_create_fail);
        }
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        finish();
    }
}
