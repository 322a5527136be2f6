package me.torrenor.mobileedu.activity;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.constant.PreviewType;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one picture full screen: an avatar (preview type SINGLE) or a chat picture (TALK).
 * pic_url is a local path or a URL. A tap closes the page.
 */
@EActivity(R.layout.activity_image_preview)
public class ImagePreviewActivity extends BaseActivity {

    @Extra("preview_type")
    PreviewType previewType;

    @Extra("pic_url")
    String picUrl;

    @ViewById(R.id.image_preview)
    CGImageView imagePreview;

    @AfterViews
    void afterViews() {
        // An avatar shows its small copy first; a chat picture is shown as it is (it may be a GIF).
        imagePreview.load(picUrl, previewType == PreviewType.SINGLE
                ? ImageLoadType.THUMB_AND_ORIGINAL : ImageLoadType.ORIGINAL);
    }

    @Click({R.id.image_preview, R.id.image_pre_back})
    void backClick() {
        finish();
    }
}
