/*
 * Collects a group name and an optional avatar before group creation continues. Typing in the name
 * field toggles the activity's Next button. Tapping the avatar opens a picker (request 505); the
 * returned path is cropped to a square and then uploaded through systemActions while a progress
 * dialog shows. uploadAvatarResp stores the returned URL, and next() hands the name, URL and local
 * path to groupInfoReadyNext. avatarLocalPath is both a fragment argument and the result of
 * cropping, so onResume redisplays whichever is current.
 */
package me.torrenor.mobileedu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.SystemActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.fragment.events.IActivityNext;
import me.torrenor.mobileedu.fragment.events.IGroupInfoReadyNext;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.NextStep;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.SDCard;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.ISDCard;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.crop.Crop;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EFragment(R.layout.fragment_group_info_input)
public class GroupInfoInputFragment extends BaseFragment implements
        NextStep {
    @App
    MainApp app;

    @Bean(SystemActions.class)
    ISystemActions systemActions;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @Bean(FileUtils.class)
    IFile fileUtils;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    @Bean(NetworkUtils.class)
    INetwork network;

    @Bean(SDCard.class)
    ISDCard sdCard;

    @ContextEvent
    IActivityNext nextButtonEvent;

    @ContextEvent
    IGroupInfoReadyNext groupInfoReadyNext;

    /**
     * Null means no avatar has been chosen. It is set by the crop result even when the upload
     * later fails or is skipped for lack of network.
     */
    @FragmentArg("pic_path")
    String avatarLocalPath = null;

    @ViewById(R.id.iv_avatar)
    CGImageView ivAvatar;
    @ViewById(R.id.edit_group_name)
    EditText editGroupName;

    /**
     * Stays empty until an upload succeeds and is reset to empty when one fails, so next() can
     * pass a local path with no URL.
     */
    private String avatarUrl = "";

    private ProgressDialog pDialog;

    /**
     * Square thumbnail edge in pixels; zero until afterViews converts the dimension.
     */
    private int avatarW = 0;

    @AfterViews
    void afterViews() {
        avatarW = app.getPxFromDp(R.dimen.group_create_avatar_width);
        // Limits the name input through faceUtils to a length of 20.
        faceUtils.filterEditTextWithLength(editGroupName, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard only when the name field is not focused, so it stays up while the
        // user is typing.
        if (!editGroupName.hasFocus()) {
            Utils.autoCloseKeyboard(getActivity(), editGroupName);
        }

        // Reloads the thumbnail on every resume, for example when returning from the crop screen
        // or when a pic_path argument was supplied.
        if (avatarLocalPath != null)
            ivAvatar.load(avatarLocalPath, ImageLoadType.THUMB_ONLY, 0,
                    new ResizeOptions(avatarW, avatarW));
    }

    @AfterTextChange(R.id.edit_group_name)
    void afterTextChange() {
        String groupName = editGroupName.getText().toString();
        // A name of only spaces trims to empty and keeps Next disabled; canGoNext applies the same
        // rule.
        nextButtonEvent.onNextBtnEnable(Utils.isNotNull(groupName.trim()));
    }

    @Override
    public void next() {
        Utils.autoCloseKeyboard(getActivity(), editGroupName);
        // Passes the name untrimmed, exactly as typed.
        groupInfoReadyNext.groupInfoReadyNext(editGroupName.getText()
                .toString(), avatarUrl, avatarLocalPath);
    }

    public boolean canGoNext() {
        return !TextUtils.isEmpty(editGroupName.getText().toString().trim());
    }

    @Click(R.id.iv_avatar)
    void avatarClick() {
        Intent intent = new Intent(
                "me.torrenor.mobileedu_ACTION_PICK_ONE");
        // If no activity handles the pick action, the exception is printed and nothing opens; the
        // analytics event is still logged.
        try {
            startActivityForResult(intent,
                    505);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        analyticsUtils.addSingleEvent("group_create_avatar_click");
    }

    @OnActivityResult(505)
    void onResultOfGallery(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Non-OK results are ignored, and an empty or missing path skips cropping.
            String path = data.getStringExtra("pic_path");
            if (!Utils.isNull(path)) {
                cropImage(path);
            }
        }
    }

    private void cropImage(String savedPath) {
        File f = new File(savedPath);

        // Checks free space against the size of the picked file before the cropped copy is
        // written.
        if (!sdCard.isAvaiableSpace(f.length())) {
            app.toast(R.string.need_more_space);
            return;
        }

        Uri source = Uri.fromFile(new File(savedPath));
        // The timestamp gives each crop its own file in the avatar cache directory, named avatar_
        // followed by the milliseconds and .png.
        String dstPath = fileHandler
                .getCacheDirByType(IFileHandler.CacheDir.AVATAR) + 	"avatar_" + System.currentTimeMillis() + ".png";
        Uri destination = Uri.fromFile(new File(dstPath));
        // Output is square and at most 400 by 400 pixels; onResultOfCropImage expects the result
        // under request code 6709.
        Crop.of(source, destination).asSquare().withMaxSize(400, 400)
                .start(getActivity(), this);
    }

    @OnActivityResult(6709)
    void onResultOfCropImage(int resultCode, Intent result) {
        // Any non-OK result, such as a cancelled crop, reopens the picker so the user can choose
        // again.
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                avatarLocalPath = Crop.getOutput(result).getPath();
                refreshAvatar();
            }
        } else {
            avatarClick();
        }
    }

    private void refreshAvatar() {
        // Without network the cropped path is kept but not uploaded, so avatarUrl keeps its
        // previous value.
        if (!network.isNetworkAvailable()) {
            app.toast(R.string.need_network);
        } else {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.tip_dialog_waiting));
            // The dialog is cancellable, so the user can dismiss it while the upload continues;
            // closeDialog then skips it because it is no longer showing.
            pDialog.setCancelable(true);
            pDialog.show();
            systemActions.uploadAvatar(avatarLocalPath);
        }
    }

    @ViewInterfaceMethod
    @UiThread
    public void uploadAvatarResp(String url) {
        closeDialog();
        // A null URL is treated as a failed upload.
        if (url == null) {
            app.toast(R.string.tips_avatar_upload_failed);
            avatarUrl = "";
        } else {
            avatarUrl = url;
            ivAvatar.load(avatarLocalPath, ImageLoadType.THUMB_ONLY, 0,
                    new ResizeOptions(avatarW, avatarW));
        }
    }

    private void closeDialog() {
        // Once the fragment is detached, the dialog is left alone.
        if (getActivity() == null) {
            return;
        }

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
