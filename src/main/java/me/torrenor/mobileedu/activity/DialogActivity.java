package me.torrenor.mobileedu.activity;

import java.util.Map;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.model.SerializableMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;

/**
 * A see-through page that holds a permission dialog when no screen of the app is at hand:
 * dialog_type 1 asks about the camera, 2 about the microphone; dialog_content carries the
 * server's texts for the device. The page closes with the dialog, and when the camera turns out
 * to work after all (the "live.close_dialog" broadcast).
 */
@EActivity(R.layout.activity_dialog)
public class DialogActivity extends BaseActivity {

    /**
     * True while the camera permission prompt is asked for or shown, so it comes up only once.
     */
    public static boolean showCameraPermission = false;

    @Extra("dialog_type")
    int dialogType;

    @Extra("dialog_content")
    SerializableMap dialogContent;

    @AfterViews
    void afterViews() {
        Map<String, String> content = dialogContent == null ? null : dialogContent.getMap();
        if (dialogType == 2) {
            dialogHandle.showAudioPermissionDialog(this, this::finish, content);
        } else {
            dialogHandle.showCameraPermissionDialog(this, this::finish, content);
        }
    }

    @Receiver(actions = "live.close_dialog", local = true)
    void closeDialogReceiver() {
        dialogHandle.closeNormalDialog();
        showCameraPermission = false;
        finish();
    }
}
