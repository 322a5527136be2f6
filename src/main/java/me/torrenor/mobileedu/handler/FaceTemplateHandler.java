/*
 * Fetches gender-specific face templates from the server into a local template directory, and
 * builds avatar images from a user photo by passing the photo, the templates, the model directory
 * and face rectangles to the VoIP manager. Each public method here is marked for background
 * execution and reports only a boolean through its matching view callback. The template URL saved
 * in face model preferences marks which templates are unpacked, so a download is skipped while the
 * directory holds files and that URL matches the server's. Template avatars read the template
 * directory, so they only succeed after a download has filled it.
 */
package me.torrenor.mobileedu.handler;

import android.graphics.Rect;

import java.io.File;
import java.util.List;

import me.torrenor.mobileedu.actions.BaseActions;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.handler.interfaces.IFaceTemplate;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.FaceTemplateEmotion;
import me.torrenor.mobileedu.net.protocol.FaceTemplateResult;
import me.torrenor.mobileedu.sp.FaceModelSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.viewinterfaces.IFaceTemplateView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class FaceTemplateHandler extends BaseActions implements IFaceTemplate {

    /**
     * Holds the URL of the last template set that downloaded and unpacked without an exception;
     * downloadFaceTemplates compares it with the server's URL.
     */
    @Pref
    FaceModelSP_ faceModelSp;

    /**
     * Its uid is appended straight onto the avatar and photo directory paths, with no separator
     * added.
     */
    @Pref
    UserInfoSP_ userInfoSp;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    /**
     * Calls go through NetHandlerRetryInvocationHandler, as declared in the annotation.
     */
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;

    @Bean(NetworkUtils.class)
    INetwork networkUtils;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(FileUtils.class)
    IFile fileUtils;

    /**
     * Receives every result; each public method reports exactly once on each path that ends
     * normally.
     */
    @ViewInterface
    IFaceTemplateView iFaceTemplateView;

    @Override
    @Background
    public void downloadFaceTemplates(boolean isMale) {
        // Resolved before the network check because both the offline branch and the download
        // compare against this directory.
        File templateDir = new File(fileHandler.getFaceFileDirByType(IFileHandler.FaceDir.TEMPLATE));
        // offline: fall back to already downloaded templates
        if (!networkUtils.isNetworkAvailable()) {
            // Offline with templates on disk reports success at once; offline with an empty or
            // missing directory falls through and still makes the request below.
            if (isTemplatesExist(templateDir)) {
                iFaceTemplateView.faceTemplateDownloadResponse(true);
                return;
            }
        }

        int gender;
        if (isMale) {
            gender = Gender.MALE.getType();
        } else {
            gender = Gender.FEMALE.getType();
        }

        FaceTemplateResult result = netHandler.getFaceTemplates(gender);
        // A missing response and any result code other than 2000 both report failure without
        // touching the directory.
        if (result == null || result.getResultCode() != 2000) {
            iFaceTemplateView.faceTemplateDownloadResponse(false);
            return;
        }

        FaceTemplateEmotion templateEmotion = result.getEmotion();
        if (templateEmotion == null) {
            iFaceTemplateView.faceTemplateDownloadResponse(false);
            return;
        }
        String templateUrl = templateEmotion.getDownload();
        String templateMd5 = templateEmotion.getHashcode();
        if (Utils.isNull(templateUrl)) {
            iFaceTemplateView.faceTemplateDownloadResponse(false);
            return;
        }

        // download again unless the same templates are already present
        if (!isTemplatesExist(templateDir) || !templateUrl.equals(faceModelSp.templateUrl().get())) {
            try {
                downloadAndUnzipFile(templateDir.getAbsolutePath(), templateUrl, templateMd5);
            } catch (Exception e) {
                Utils.debug("downloadFaceTemplates error : " + e.getMessage());
                iFaceTemplateView.faceTemplateDownloadResponse(false);
                e.printStackTrace();
                return;
            }
            // Saved only after downloadAndUnzipFile returns without throwing, so a failed download
            // is retried on the next call.
            faceModelSp.templateUrl().put(templateUrl);
        }
        iFaceTemplateView.faceTemplateDownloadResponse(true);
    }

    /**
     * listFiles returns null for a non-directory or on an I/O error, which counts here as no
     * templates.
     */
    private boolean isTemplatesExist(File templateDir) {
        return templateDir.exists() &&
                (templateDir.listFiles() != null && templateDir.listFiles().length > 0);
    }


    @Override
    @Background
    public void createAvatarImage(String photoPath, boolean isMale, List<Rect> rects) {
        if (Utils.isNull(photoPath)) {
            iFaceTemplateView.createFaceTemplateResponse(false);
            return;
        }
        File photoFile = new File(photoPath);
        if (!photoFile.exists()) {
            iFaceTemplateView.createFaceTemplateResponse(false);
            return;
        }

        // check template file exists
        File faceTemplateDir = new File(fileHandler.getFaceFileDirByType(IFileHandler.FaceDir.TEMPLATE));
        // If listFiles returns null this check passes, but the null guard below then leaves the
        // result false.
        if (!faceTemplateDir.exists() || (faceTemplateDir.listFiles() != null && faceTemplateDir.listFiles().length == 0)) {
            iFaceTemplateView.createFaceTemplateResponse(false);
            return;
        }

        File[] templateFiles = faceTemplateDir.listFiles();
        String avatarImageDir = fileHandler.getFaceFileDirByType(IFileHandler.FaceDir.AVATAR) + userInfoSp.uid().get();
        fileUtils.createFolder(avatarImageDir);
        boolean result = false;
        if (templateFiles != null) {
            for (File template : templateFiles) {
                // Each template gets its own output folder named after the template file plus
                // "_output/", so outputs of different templates never share a folder.
                String avatarDir = avatarImageDir + "/" + template.getName() + "_output/";
                fileUtils.createFolder(avatarDir);
                boolean createSuccess = doCreateAvatarImage(photoPath, template.getAbsolutePath(), avatarDir, isMale, rects);
                Utils.debugFormat("createAvatarImage : %s, %s", createSuccess, avatarDir);
                // The result becomes true once any template succeeds and stays true; for example
                // fail, succeed, fail ends as true.
                if (result || createSuccess) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        iFaceTemplateView.createFaceTemplateResponse(result);
    }

    @Override
    @Background
    public void createAvatarImageFromPic(String imagePath, List<Rect> rects) {
        if (Utils.isNull(imagePath)) {
            iFaceTemplateView.createFaceTemplateFromImageResponse(false);
            return;
        }
        File photoFile = new File(imagePath);
        if (!photoFile.exists()) {
            iFaceTemplateView.createFaceTemplateFromImageResponse(false);
            return;
        }
        // Photo-based avatars go under the PHOTO directory plus uid, in a folder named after the
        // image file without its suffix plus "_output/".
        String mPhotoDir = filehandler.getFaceFileDirByType(IFileHandler.FaceDir.PHOTO)+ userInfoSp.uid().get();
        String mAvatarDir =  mPhotoDir + "/" + fileUtils.getFileNameWithoutSuffix(imagePath) + "_output/";
        fileUtils.createFolder(mAvatarDir);
        // No template path is given and isMale is fixed to true, so the gender field in the extra
        // data is always "0" here.
        boolean result = doCreateAvatarImage(imagePath, null, mAvatarDir, true, rects);
        iFaceTemplateView.createFaceTemplateFromImageResponse(result);
    }

    private boolean doCreateAvatarImage(String photoPath, String templatePath,
                                        String avatarDir, boolean isMale, List<Rect> rects) {
        boolean result;
        String modelPath = fileHandler.getFaceFileDirByType(IFileHandler.FaceDir.MODEL);
        // extra data: "|gender|left,top,right,bottom|..."
        StringBuilder extraData = new StringBuilder();
        extraData.append("|");
        extraData.append(isMale ? "0" : "1");
        extraData.append("|");
        // Example: male with one rect (10,20,110,140) gives "|0|10,20,110,140|"; an empty list
        // gives "|0|".
        for (Rect rect : rects) {
            extraData.append(rect.left+","+rect.top+","+rect.right+","+rect.bottom);
            extraData.append("|");
        }
        Utils.debugFormat("doCreateAvatarImage extra data : %s", extraData.toString());
        // The boolean comes straight from the VoIP manager; no output files are checked here.
        result = voipAndroidManager.createAvatarImageWithPicture(
                templatePath, photoPath, modelPath, avatarDir, extraData.toString());

        return result;
    }


}
