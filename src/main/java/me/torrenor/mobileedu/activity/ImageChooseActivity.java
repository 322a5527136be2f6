/*
 * Lets the user pick one image or several from the device's MediaStore, or take a new camera
 * photo, and returns the chosen file paths to the caller in a result Intent. afterViewsInjected
 * reads the Intent action to choose single or multi mode, adds the image grid fragment, and starts
 * loadImagesInBackground. That method queries the images and builds the folder entries on a worker
 * thread, then hands both lists to loadImagesResult on the UI thread. The folder fragment is laid
 * over the grid on its own back-stack entry, and choosing a folder filters galleryList into
 * imagesInFolder. tmpFilePath links the camera request to its result and is kept in the saved
 * instance state.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.Constant;
import me.torrenor.mobileedu.constant.ImageCellType;
import me.torrenor.mobileedu.events.CallCloseEvent;
import me.torrenor.mobileedu.events.CallSceneInfo;
import me.torrenor.mobileedu.fragment.ImageAllFragment_;
import me.torrenor.mobileedu.fragment.ImageListFragment_;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.FolderClickListener;
import me.torrenor.mobileedu.model.ImageCell;
import me.torrenor.mobileedu.util.SDCard;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.ISDCard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
@EActivity(R.layout.activity_image_choose)
public class ImageChooseActivity extends BaseActivity {

    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.view_cover)
    View viewCover;
    @ViewById(R.id.imgNoMedia)
    ImageView imgNoMedia;
    @ViewById(R.id.txt_title_right)
    TextView txtTitleRight;
    @ViewById(R.id.relative_title_right)
    RelativeLayout relativeTitleRight;
    @Bean(SDCard.class)
    ISDCard sdCard;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @App
    MainApp app;
    /**
     * Extras from the launching Intent override these defaults; when an extra is absent, the
     * initializer value stays.
     */
    @Extra("need_camera")
    boolean needCameraButton = true;
    @Extra("front_camera")
    boolean frontCamera = false;// 默认为后置摄像头
    @Extra("max_image_number")
    int maxImageNumber = 6;// 如果是多选模式，则默认设置为6
    @Extra("need_selected_preview")
    boolean needSelectedPreview = false;// 如果设置为true，则表示需要预览图片
    @Extra("action_text")
    String actionText;// 显示发送图片的按钮名称
    @Extra("is_group")
    boolean isGroup;
    @Extra("room_id")
    String roomId;
    @Extra("is_show_select_order")
    boolean isShowSelectOrder;

    private Fragment currentFragment;
    private ImageAllFragment_ imageAllFragment;
    private ImageListFragment_ imageListFragment;
    /**
     * Images shown for the folder picked last; the grid's normal callback shows this list again.
     */
    private List<ImageCell> imagesInFolder;
    private List<ImageCell> folderList;
    // orders folder paths by their last path segment, ignoring case
    private Comparator<String> strComparator = (lhs, rhs) -> {
        String str1 = lhs.substring(lhs.lastIndexOf("/"));
        String str2 = rhs.substring(rhs.lastIndexOf("/"));
        return str1.compareToIgnoreCase(str2);
    };
    /**
     * The full image list, newest first; it stays null until loadImagesResult runs on the UI
     * thread.
     */
    private List<ImageCell> galleryList;
    /**
     * Written by getGalleryPhotos on the worker thread and read only once, when loadImagesResult
     * copies it into folderList.
     */
    private List<ImageCell> loadedFolderList;
    private String action;
    /**
     * Target file of the pending camera capture; it is emptied after a cancelled or failed
     * capture.
     */
    private String tmpFilePath;
    /**
     * Defaults to false, so an action matching neither pick action gives single-pick mode.
     */
    private boolean isMulti = false;
    private FragmentManager fm;

    /**
     * Called by the folder fragment when a folder row is chosen.
     */
    private FolderClickListener folderListener = (position, path, name) -> switchToAllImages(position, path, name);

    /**
     * Builds the grid fragment and passes it the picker options as arguments; it must run after
     * isMulti is set, because the bundle copies the value at this point.
     */
    private void initImageAllFragment() {
        if (imagesInFolder == null) {
            imagesInFolder = new ArrayList<>();
        }
        imageAllFragment = new ImageAllFragment_();
        imageAllFragment.setNeedCamera(needCameraButton);
        imageAllFragment.setNeedSelectedPreview(needSelectedPreview);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_multi", isMulti);
        bundle.putInt("max_image_number", maxImageNumber);
        bundle.putBoolean("is_show_select_order", isShowSelectOrder);// 图片多选情况下发送的顺序是否按照选择顺序
        bundle.putBoolean("is_group", isGroup);
        bundle.putString("room_id", roomId);
        // An empty actionText falls back to the default send label, the same as the title button.
        bundle.putString("action_text", Utils.isNull(actionText) ? getString(R.string.image_title_send) : actionText);
        imageAllFragment.setArguments(bundle);
        // The fragment can ask for a refresh; it gets imagesInFolder, which holds nothing until a
        // folder has been chosen.
        imageAllFragment.setNormalCallback(() -> {
            if (imageAllFragment != null)
                imageAllFragment.showAllImages(imagesInFolder);
        });
        // The send button is enabled only while at least one image is selected.
        imageAllFragment.setSelectCallback(count -> {
            txtTitleRight.setEnabled(count != 0 ? true : false);
            relativeTitleRight.setEnabled(count != 0 ? true : false);
        });
        imageAllFragment.setCameraClickCallback(view -> {
            if (!Utils.isFastDoubleClick()) {
                captureImageFromCamera();
            }
        });
        imageAllFragment.setAlbumClickCallback(view -> {
            if (!Utils.isFastDoubleClick()) {
                showAllFolders();
            }
        });

    }

    /**
     * Builds a timestamped .jpg path in the camera album folder and asks a camera app to write the
     * photo there, using request code 504, which onResultOfCamera handles.
     */
    private void captureImageFromCamera() {
        tmpFilePath = fileHandler.getCameraAlbumFolder() + File.separator + "cg_pic_" + System.currentTimeMillis() + ".jpg";
        File tmpFile = new File(tmpFilePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // These extras only ask a camera app for the front lens; apps that do not read them keep
        // their own default.
        if (frontCamera) {
            intent.putExtra("camerasensortype", 2);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        startActivityForResult(intent, 504);
    }

    @AfterViews
    void afterViewsInjected() {
        // The activity is registered with the event sender here and unregistered in onDestroy, so
        // the two @Subscribe handlers receive events only in between.
        eventSender.register(this);
        showOrHideSendButton(false);
        txtTitleRight.setVisibility(View.VISIBLE);
        txtTitleRight.setText(Utils.isNull(actionText) ? getString(R.string.image_title_send) : actionText);
        txtTitleRight.setTextColor(getResources().getColorStateList(R.color.selector_color_next));
        // Send starts disabled, and the grid's select callback enables it once the count is not
        // zero.
        txtTitleRight.setEnabled(false);
        relativeTitleRight.setEnabled(false);
        setTitleText(R.string.image_folder_all);

        action = getIntent().getAction();
        // An Intent with no action closes the picker before any fragment is added or any load
        // starts.
        if (action == null) {
            finish();
        } else {
            if (action.equalsIgnoreCase("me.torrenor.mobileedu_ACTION_PICK_MULTI")) {
                isMulti = true;
            } else if (action.equalsIgnoreCase("me.torrenor.mobileedu_ACTION_PICK_ONE")) {
                isMulti = false;
            }
            // The progress bar stays visible until loadImagesResult hides it.
            progressBar.setVisibility(View.VISIBLE);
            fm = getSupportFragmentManager();
            initImageAllFragment();
            currentFragment = imageAllFragment;
            addNewFragment(imageAllFragment, R.id.frame_container, "image_all");

            loadImagesInBackground();
            if (needCameraButton) {
                cameraHandler.stopCamera(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventSender.unregister(this);
    }

    @Click(R.id.btn_action_back)
    void btnActionBackClick() {
        onBackPressed();
    }

    /**
     * Collects the grid's selected paths, returns them as the result, then clears every selection
     * flag and the grid's count.
     */
    @Click(R.id.relative_title_right)
    void btnActionSendClick() {
        if (imageAllFragment != null) {
            String[] paths = imageAllFragment.getSelectedImagePaths();
            sendImageFiles(paths, false);
            resetChoosedItems();
        }
    }

    /**
     * A null paths array sets no result and leaves the activity open. Multi mode returns the whole
     * array under "all_path", and single mode returns only the first path under "pic_path".
     */
    private void sendImageFiles(String[] paths, boolean isFromCamera) {
        if (paths != null) {
            Intent data = new Intent();
            if (isMulti) {
                data.putExtra("all_path", paths);
            } else {
                data.putExtra("pic_path", paths[0]);
            }
            data.putExtra("is_from_camera", isFromCamera);
            setResult(Activity.RESULT_OK, data);
            finish();
            System.gc();
        }
    }

    /**
     * In single-pick mode the send area always stays invisible, even when show is true.
     */
    private void showOrHideSendButton(boolean show) {
        relativeTitleRight.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show && !isMulti) {
            relativeTitleRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps gallery images that lie directly in the folder (any image under it for the
     * Constant.SD_CARD entry), then closes the folder list and shows them under the folder name.
     */
    private void switchToAllImages(int position, final String path, final String name) {
        showOrHideSendButton(true);
        List<ImageCell> tmps = new ArrayList<>();
        for (ImageCell cell : galleryList) {
            String cellPath = cell.getPath();
            if (!Utils.isNull(cellPath) && isInFolder(cellPath, path)) {
                tmps.add(cell);
            }
        }
        imagesInFolder = tmps;
        removeFolderList();
        imageAllFragment.showAllImages(imagesInFolder);
        setTitleText(name);
    }

    /**
     * A folder entry matches only files lying directly in it. For folder "/sdcard/DCIM" (length
     * 12), "/sdcard/DCIM/a.jpg" has its last slash at 12 and matches, while
     * "/sdcard/DCIM/Camera/b.jpg" has it at 19 and does not. The Constant.SD_CARD entry matches
     * any path that contains it.
     */
    private boolean isInFolder(String cellPath, String folder) {
        if (Constant.SD_CARD.equals(folder)) {
            return cellPath.contains(folder);
        }
        return cellPath.lastIndexOf("/") == folder.length() && cellPath.startsWith(folder);
    }

    /**
     * A fragment whose tag is already in the manager is not added again. Each add goes on the back
     * stack so that removeFolderList can undo it with popBackStack. commitAllowingStateLoss lets
     * the commit go through after state has been saved, and any exception is only logged.
     */
    private void addNewFragment(Fragment fragment, int parentId, String tag) {
        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(null);
            try {
                if (!fragment.isAdded())
                    ft.add(parentId, fragment, tag);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                Utils.debugFormat("ImageChooseActivity addNewFragment exception %s", e.getMessage());
            }
        }
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    /**
     * A scene command of type 1 closes the picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePPTMessage(CallSceneInfo callSceneInfo) {
        if (callSceneInfo.getCommandType() == 1) {
            finish();
        }
    }

    /**
     * A hang-up closes the picker only when it was opened with selected preview. In a group it
     * must also carry the same room id, and a null event room id never matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCallHangup(CallCloseEvent callCloseEvent) {
        if (needSelectedPreview) {
            if (isGroup) {
                if (isSameRoomId(callCloseEvent.getRoomId(), roomId)) {
                    finish();
                } else {
                    Utils.debug("RoomId is not match");
                }
            } else {
                finish();
            }
        }
    }

    private boolean isSameRoomId(String roomIdA, String roomIdB) {
        return roomIdA != null ? roomIdA.equals(roomIdB) : false;
    }

    /**
     * AndroidAnnotations runs this on a worker thread, and loadImagesResult is posted back to the
     * UI thread, so the views are touched only there.
     */
    @Background
    void loadImagesInBackground() {
        List<ImageCell> datas = doLoadImages();
        loadImagesResult(datas);
    }

    private List<ImageCell> doLoadImages() {
        return getGalleryPhotos();
    }

    @UiThread
    void loadImagesResult(List<ImageCell> result) {
        galleryList = result;
        // folderList is read by the folder fragment's normal callback. It is set here, on the UI
        // thread, and not in getGalleryPhotos.
        folderList = loadedFolderList;
        checkImageStatus(result.size());
        progressBar.setVisibility(View.GONE);
        imgNoMedia.setVisibility(View.GONE);
        showAllImages(result);
        showOrHideSendButton(true);
    }

    private void showAllImages(List<ImageCell> result) {
        if (imageAllFragment != null)
            imageAllFragment.showAllImages(result);
    }

    /**
     * The cover view is shown so that a tap outside the folder list closes it. The folder fragment
     * is created once and reused, and finishThem is the only place that clears it.
     */
    private void showAllFolders() {
        showOrHideCover(true);
        if (imageListFragment == null) {
            imageListFragment = new ImageListFragment_();
            imageListFragment.setListener(folderListener);
            imageListFragment.setNormalCallback(() -> {
                if (imageListFragment != null) {
                    imageListFragment.showAllFolders(folderList);
                }
            });
        }
        addNewFragment(imageListFragment, R.id.frame_folder, "image_list");
        currentFragment = imageListFragment;
    }

    private void showOrHideCover(boolean show) {
        viewCover.setVisibility(show ? View.VISIBLE : View.GONE);
        viewCover.setOnClickListener(show ? view -> removeFolderList() : null);
    }

    private void checkImageStatus(int size) {
        if (size < 1) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Images with a size above zero are read from external storage, or from internal storage when
     * no SD card is present, ordered by _id descending so the newest come first. The first folder
     * entry is the Constant.SD_CARD total: it holds the first three images as comma-terminated
     * strings, such as "p1,p2,p3," with ids "5,4,3,", and its size is the full count. After it
     * come one entry per distinct parent directory, sorted by strComparator. Any query exception
     * is logged and gives an empty list.
     */
    private List<ImageCell> getGalleryPhotos() {
        List<ImageCell> galleryList = new ArrayList<>();
        try {
            final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (!sdCard.isSdcardAvaliable()) {
                uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            @SuppressLint("Recycle")
            Cursor imagecursor = getContentResolver().query(uri, columns, MediaStore.Images.ImageColumns.SIZE + " > 0", null, "_id desc");
            if (imagecursor != null) {
                while (imagecursor.moveToNext()) {
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int dataId = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                    ImageCell item = new ImageCell(imagecursor.getString(dataColumnIndex), null, null, ImageCellType.IMAGE, false, 0, imagecursor.getLong(dataId), 0, 0);
                    galleryList.add(item);
                }
                imagecursor.close();
            }
        } catch (Exception e) {
            Utils.debug("getGalleryPhotos : " + e.toString());
            e.printStackTrace();
        }
        List<ImageCell> folderList = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        String path;
        for (ImageCell cell : galleryList) {
            String data = cell.getPath();
            if (!Utils.isNull(data) && data.contains("/")) {
                path = data.substring(0, data.lastIndexOf("/"));
                paths.add(path);
            }
        }
        // The HashSet drops duplicate directories, since each image adds its parent once; the sort
        // that follows restores a stable order.
        HashSet<String> hs = new HashSet<>();
        hs.addAll(paths);
        paths.clear();
        paths.addAll(hs);
        Collections.sort(paths, strComparator);
        StringBuffer thumbsBuffer = new StringBuffer();
        StringBuffer thumbIdsBuffer = new StringBuffer();
        int size = galleryList.size();
        for (int i = 0; i < (size < 3 ? size : 3); i++) {
            ImageCell cell = galleryList.get(i);
            thumbsBuffer.append(cell.getPath() + ",");
            thumbIdsBuffer.append(cell.getId() + ",");
        }
        String thumbs = thumbsBuffer.toString();
        String thumbIds = thumbIdsBuffer.toString();
        folderList.add(new ImageCell(Constant.SD_CARD, thumbs, thumbIds, ImageCellType.FOLDER, false, 0, 0, 0, size));
        for (String data : paths) {
            folderList.add(getFolderImageCell(data, galleryList));
        }
        loadedFolderList = folderList;
        return galleryList;
    }

    /**
     * Takes up to three images lying directly in path, newest first, as comma-terminated thumbnail
     * paths and ids. The modification time and size come from the directory on disk, where size
     * counts every entry File.list returns, subfolders and other files included. A missing
     * directory gives 0 for both.
     */
    private ImageCell getFolderImageCell(String path, List<ImageCell> galleryList) {
        String thumbs;
        String thumbIds;
        StringBuffer thumbsBuffer = new StringBuffer();
        StringBuffer thumbIdsBuffer = new StringBuffer();
        int count = 0;
        for(int i = 0; i < galleryList.size(); i++) {
            ImageCell cell = galleryList.get(i);
            String cpath = cell.getPath();
            if (!Utils.isNull(cpath) && isInFolder(cpath, path)) {
                thumbsBuffer.append(cpath  + ",");
                thumbIdsBuffer.append(cell.getId() + ",");
                count++;
                if (count == 3)
                    break;
            }
        }
        thumbs = thumbsBuffer.toString();
        thumbIds = thumbIdsBuffer.toString();

        long modify = 0;
        int size = 0;
        File file = new File(path);
        if (file != null && file.exists()) {
            modify = file.lastModified();
            String[] names = file.list();
            size = names == null ? 0 : names.length;
        }
        return new ImageCell(path, thumbs, thumbIds, ImageCellType.FOLDER, false, 0, 0, modify, size);
    }

    /**
     * When the activity started with request code 518 returns OK, the current grid selection is
     * sent as if the send button were pressed.
     */
    @OnActivityResult(518)
    void onResultOfImageSend(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            btnActionSendClick();
        }
    }

    /**
     * Any result other than OK deletes the temporary file and clears tmpFilePath. OK sends the
     * photo as a single-element array with is_from_camera set, but only if the file really exists;
     * otherwise it shows a load-failure toast.
     */
    @OnActivityResult(504)
    void onResultOfCamera(int resultCode) {
        languageUtils.initContextLocale(true);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (!Utils.isNull(tmpFilePath) && new File(tmpFilePath).exists()) {
                    sendImageFiles(new String[] { tmpFilePath }, true);
                } else {
                    app.toast(R.string.tips_image_load_fail);
                }
                break;
            default:
                deleteFileInbackground();
                break;
        }
    }

    private void deleteFileInbackground() {
        systemActions.deleteFile(tmpFilePath);
        tmpFilePath = "";
    }

    /**
     * Selection flags are cleared on every loaded image, and the grid's count is reset to 0.
     */
    private void resetChoosedItems() {
        int size = galleryList.size();
        for (int i = 0; i < size; i++) {
            ImageCell data = galleryList.get(i);
            data.setSeleted(false);
            galleryList.set(i, data);
        }
        if (imageAllFragment != null) {
            imageAllFragment.changeChoosedCount(0);
        }
    }

    /**
     * Pops the folder list's back-stack entry and hides its cover, so back and send act on the
     * grid again.
     */
    private void removeFolderList() {
        showOrHideCover(false);
        fm.popBackStack();
        currentFragment = imageAllFragment;
    }

    /**
     * Back first closes an open folder list. Otherwise every branch ends the activity through
     * finishThem, whatever galleryList holds.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof ImageListFragment_) {
            removeFolderList();
        } else {
            if (galleryList == null) {
                finishThem();
            } else {
                if (galleryList.size() < 1) {
                    finishThem();
                } else {
                    finishThem();
                }
            }
        }
    }

    private void finishThem() {
        imageListFragment = null;
        System.gc();
        finish();
    }

    /**
     * The camera app can run long enough for this activity to be recreated, so the pending photo
     * path is saved here and restored below, where onResultOfCamera can find it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("pic_temp_path", tmpFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        tmpFilePath = savedInstanceState.getString("pic_temp_path");
    }
}
