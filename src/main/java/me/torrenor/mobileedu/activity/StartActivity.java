/*
 * Serves as the entry screen for users without a stored session. If a session string is already
 * saved, it forwards to the main screen and finishes; otherwise it hosts a home page, a register
 * page and a verify-code page in one container and swaps between them with fragment transactions.
 * The methods marked as view interface methods take input from these pages and fold it into one
 * shared bundle holder, which is then handed back to each page as its arguments. Some of that data
 * is also mirrored into register preferences. Avatars come back through a picker (request 505),
 * the camera (504) and a cropper (6709), and country choices come back on request 500. A
 * successful login result updates the push token and loads contacts, and that status callback
 * saves the session and closes the screen.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handwin.im.UserInfo;

import java.io.File;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.fragment.LoginFragment_;
import me.torrenor.mobileedu.fragment.NewRegisterPageFragment;
import me.torrenor.mobileedu.fragment.NewRegisterPageFragment_;
import me.torrenor.mobileedu.fragment.RegisterVerifyCodeStartFragment_;
import me.torrenor.mobileedu.fragment.StartHomePageFragment_;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.PushHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IPushHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.listener.NextStep;
import me.torrenor.mobileedu.model.RegisterBundleHolder;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.RegisterInfoSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.SDCard;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.IMessagePannel;
import me.torrenor.mobileedu.util.interfaces.ISDCard;
import me.torrenor.mobileedu.views.MessagePannel;
import me.torrenor.mobileedu.views.crop.Crop;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EViewInterfaceMethod;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

@SuppressLint("Registered")
@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity {

    /**
     * These tags let initFragment find fragments already attached to the manager, so existing
     * instances are reused instead of being added a second time.
     */
    private final static String FRAGMENT_HOME_TAG = "home";
    private final static String FRAGMENT_REGISTER_TAG = "register";
    private final static String FRAGMENT_REGISTER_VERIFY_CODE_TAG = "register_verify_code";
    /**
     * Holds the page now on screen; setTitleBarStyle, btnTitleRightClick, onResultOfCountry and
     * handleBackpress all branch on its runtime type.
     */
    private Fragment currentFragment = null;
    private StartHomePageFragment_ mHomePageFragment = null;
    private NewRegisterPageFragment mRegisterFragment = null;
    private RegisterVerifyCodeStartFragment_ mRegisterVerifyCodeFragment;
    private FragmentManager mFragmentManager;
    /**
     * Single shared store of registration data (phone, country, alias, gender, avatar paths); its
     * bundle is given to the pages as arguments and receives what they report back.
     */
    private RegisterBundleHolder mFragmentBundleHolder = new RegisterBundleHolder();
    /**
     * Set to true by onRegisterClick and to false by onSignInClick, then written into the holder
     * and preferences each time a register or verify page is shown.
     */
    private boolean isRegister = false;
    /**
     * Set by onHomePageLoginInClick; a back press on the home page uses it to choose between
     * resetting the home view and killing the process.
     */
    private boolean isLogin = false;
    /**
     * Path of the camera capture file: a camera OK result crops it and a cancel deletes it; it is
     * also stored in registerInfoSp.tempAvartar so readFromSp can restore it.
     */
    private String mTempLocalAvatar = "";
    private Uri uri = null;
    /**
     * While true, back presses are ignored; onRegisterClick sets it, and it is cleared 200 ms
     * later by delayToResetDecodingFlag or when the home or verify page is shown.
     */
    private boolean isDecodingImage = false;
    @ViewById(R.id.title_layout)
    RelativeLayout mTitleLayout;
    @ViewById(R.id.rl_fragment_container)
    RelativeLayout fragmentContainer;
    @ViewById(R.id.txt_title_right)
    TextView txtTitleRight;
    @ViewById(R.id.rl_mask)
    RelativeLayout rlmask;
    @App
    MainApp app;
    @Bean(MessagePannel.class)
    IMessagePannel messagePannel;
    @Bean(ContactsActions.class)
    IContactsActions contactsAction;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(CameraHandler.class)
    ICamera mCameraHandler;
    @Bean(FileUtils.class)
    IFile mFileUtils;
    @Bean(SDCard.class)
    ISDCard mSDCard;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(PushHandler.class)
    IPushHandler pushHandler;

    @Pref
    LastSessionSP_ lastSessionSp;
    @Pref
    SessionSP_ sessionSp;
    @Pref
    UserInfoSP_ mUserInfoSp;
    @Pref
    RegisterInfoSP_ registerInfoSp;

    /**
     * Assigned only on a successful onLoginResult; saveSession reads its session id, so a 2000
     * status in loadContactsResultResp must come after that success.
     */
    private UserInfo loginUserInfo;

    @AfterViews
    void afterViews() {
        languageUtils.initContextLocale(false);

        app.isLogout = false;

        // A non-empty stored session means the user is already logged in, so this screen is
        // skipped; finish keeps it out of the back stack.
        if (!TextUtils.isEmpty(sessionSp.session().get())) {
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
            finish();
        } else {
            // The manager must be set before the show methods use it; readFromSp runs after the
            // home page is built, so a new home page's cloned arguments hold no stored
            // registration values.
            mFragmentManager = getSupportFragmentManager();
            initFragment();
            showHomePageFragment();
            readFromSp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsUtils.sendEvents(false);
    }

    private void initFragment() {
        // Each lookup returns null when no fragment with that tag is attached, and the show
        // methods then create a fresh instance.
        mHomePageFragment = (StartHomePageFragment_) getSupportFragmentManager().findFragmentByTag(FRAGMENT_HOME_TAG);
        mRegisterFragment = (NewRegisterPageFragment_) getSupportFragmentManager().findFragmentByTag(FRAGMENT_REGISTER_TAG);
        mRegisterVerifyCodeFragment = (RegisterVerifyCodeStartFragment_) getSupportFragmentManager().findFragmentByTag(
                FRAGMENT_REGISTER_VERIFY_CODE_TAG);
    }

    /**
     * Loads the values saved by onRegisterNextClickListener and onCameraImagePathChange back into
     * the holder, so a restarted activity keeps a partly filled registration.
     */
    private void readFromSp() {
        mFragmentBundleHolder.setAvatarFilePath(registerInfoSp.avartar().get());
        mFragmentBundleHolder.setTempLocalAvatar(registerInfoSp.tempAvartar().get());
        mFragmentBundleHolder.setGender(registerInfoSp.gender().get());
        mFragmentBundleHolder.setAlias(registerInfoSp.name().get());
        mFragmentBundleHolder.setPhone(registerInfoSp.phone().get());
        mFragmentBundleHolder.setCountryCode(registerInfoSp.countryCode().get());
        mTempLocalAvatar = registerInfoSp.tempAvartar().get();
    }

    private void showHomePageFragment() {
        Utils.debug("StartActivity showHomePageFragment start");
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // A new home page gets a clone, so later edits to the holder do not change its arguments;
        // an existing one only has the holder's phone copied into its own bundle.
        if (mHomePageFragment == null) {
            mHomePageFragment = new StartHomePageFragment_();
            Bundle newBundle = (Bundle) mFragmentBundleHolder.getBundle().clone();
            setFragmentArgument(mHomePageFragment, newBundle);
        } else {
            Bundle arguments = mHomePageFragment.getFragmentBundleHolder().getBundle();
            arguments.putString("phone", mFragmentBundleHolder.getBundle().getString("phone"));
            setFragmentArgument(mHomePageFragment, arguments);
        }

        ft.replace(R.id.rl_fragment_container, mHomePageFragment, FRAGMENT_HOME_TAG);
        // Allowing state loss lets the switch go through even after the instance state is saved,
        // but the change is lost if the activity is then restored.
        ft.commitAllowingStateLoss();
        currentFragment = mHomePageFragment;
        setTitleBarStyle();
        // Showing the home page clears the back-press guard at once.
        isDecodingImage = false;
        Utils.debug("StartActivity showHomePageFragment over");
    }

    private void showRegisterPageFragment() {
        Utils.debug("StartActivity showRegisterPageFragment start");

        if (null == mRegisterFragment) {
            mRegisterFragment = new NewRegisterPageFragment_();
        }

        // The register flag goes into both the holder and preferences before the page receives the
        // holder's own bundle, not a copy.
        mFragmentBundleHolder.setRegister(isRegister);
        registerInfoSp.isRegister().put(isRegister);
        setFragmentArgument(mRegisterFragment, mFragmentBundleHolder.getBundle());
        Utils.debugFormat("Gender is :%d", mFragmentBundleHolder.getGender());
        changeFragmentShowing(mRegisterFragment, FRAGMENT_REGISTER_TAG);
        Utils.debug("StartActivity showRegisterPageFragment over");
    }

    private void showRegisterVerifyCodeFragment() {

        if (mRegisterVerifyCodeFragment == null) {
            mRegisterVerifyCodeFragment = new RegisterVerifyCodeStartFragment_();
        }

        mFragmentBundleHolder.setRegister(isRegister);
        registerInfoSp.isRegister().put(isRegister);
        setFragmentArgument(mRegisterVerifyCodeFragment, mFragmentBundleHolder.getBundle());
        changeFragmentShowing(mRegisterVerifyCodeFragment, FRAGMENT_REGISTER_VERIFY_CODE_TAG);
        isDecodingImage = false;
    }

    /**
     * If the fragment already has arguments, the new bundle is merged into them rather than
     * replacing them; setArguments can throw for a fragment whose state is saved, so that failure
     * is only logged.
     */
    private void setFragmentArgument(Fragment fragment, Bundle bundle) {
        Bundle oldBundble = fragment.getArguments();
        if (null != oldBundble) {
            oldBundble.putAll(bundle);
        } else {
            try {
                fragment.setArguments(bundle);
            } catch (Exception e) {
                Utils.debug("StartActivity setFragmentArgument " + e.getMessage());
            }
        }
    }

    private void changeFragmentShowing(Fragment fragment, String tag) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.rl_fragment_container, fragment, tag);
        ft.setCustomAnimations(android.R.anim.fade_in, 0);
        ft.commitAllowingStateLoss();
        // currentFragment must be updated before setTitleBarStyle, because that method branches on
        // it.
        currentFragment = fragment;
        setTitleBarStyle();
    }

    @ViewInterfaceMethod
    public void onRegisterClick() {
        // 防止多次点击
        Utils.debug("StartActivity onRegisterClick");
        // Sets the decoding guard so back is ignored while the page switches. Any pending reset is
        // cancelled, so only the newest 200 ms timer clears the flag.
        isRegister = true;
        isDecodingImage = true;

        BackgroundExecutor.cancelAll("delay_to_reset_decoding_flag", true);
        // Copies the country id, country code and phone entered on the home page into the holder
        // so the register page starts with them; this needs mHomePageFragment, which afterViews
        // sets.
        Bundle bundle = mHomePageFragment.getFragmentBundleHolder().getBundle();
        mFragmentBundleHolder.getBundle().putString("country_id", bundle.getString("country_id"));
        mFragmentBundleHolder.getBundle().putString("country_code", bundle.getString("country_code"));
        mFragmentBundleHolder.getBundle().putString("phone", bundle.getString("phone"));
        showRegisterPageFragment();
        delayToResetDecodingFlag();
    }

    /**
     * Runs on a background thread after 200 ms; the id lets cancelAll drop a run that is still
     * pending.
     */
    @Background(delay = 200, id = "delay_to_reset_decoding_flag")
    void delayToResetDecodingFlag() {
        isDecodingImage = false;
    }

    @ViewInterfaceMethod
    public void onHomePageLoginInClick() {
        isLogin = true;
    }

    @ViewInterfaceMethod
    public void onSignInClick() {
        isRegister = false;
        showRegisterVerifyCodeFragment();
    }

    /**
     * 504 is the camera request: OK crops the captured file at mTempLocalAvatar, and any other
     * result deletes that unused file.
     */
    @OnActivityResult(504)
    void onResultOfCamera(final int resultCode) {
        Utils.debug("Open Camera result : " + resultCode);
        languageUtils.initContextLocale(false);
        switch (resultCode) {
            case Activity.RESULT_OK:
                cropImage(mTempLocalAvatar);
                break;
            default:
                deleteFileInBackground();
                break;
        }
    }

    /**
     * 505 matches the request from onSetHeadPhoto; the picker returns the file path in the
     * "pic_path" extra, and a non-OK result does nothing.
     */
    @OnActivityResult(505)
    void onResultOfGallery(final int resultCode, final Intent data) {
        Utils.debug("REGISTER onResultOfGallery " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("pic_path");
            cropImage(path);
        }
    }

    /**
     * delete file, if create file but is unused
     */
    private void deleteFileInBackground() {
        // Deletes only when the path is non-empty and the file exists, then clears the path so the
        // same file is not targeted again.
        if (!Utils.isNull(this.mTempLocalAvatar) && new File(this.mTempLocalAvatar).exists()) {
            this.mFileUtils.deleteFile(this.mTempLocalAvatar);
            this.mTempLocalAvatar = "";
        }
    }

    private void cropImage(String path) {

        File f = new File(path);
        // Requires free space of at least the source file's size before cropping; otherwise a
        // toast is shown and nothing is cropped.
        if (!mSDCard.isAvaiableSpace(f.length())) {
            mApp.toast(R.string.need_more_space);
            return;
        }

        // This local uri hides the field of the same name; the field is left untouched.
        Uri uri = Uri.fromFile(new File(path));

        // 设置裁剪后保存图片的路径
        String dstPath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AVATAR) + "avatar_"
                + System.currentTimeMillis() + ".png";
        // The millisecond timestamp gives each crop its own file, e.g. avatar_<millis>.png in the
        // avatar cache directory.
        Uri dstUri = Uri.fromFile(new File(dstPath));

        // 开始裁剪
        Crop.of(uri, dstUri).asSquare().withMaxSize(400, 400).start(this);
    }

    @OnActivityResult(6709)
    void onResultOfCropImage(int resultCode, Intent data) {
        // The cropped path is always stored in the holder, but the register page is only updated
        // if it has been created.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String mLocalAvatar = Crop.getOutput(data).getPath();
            mFragmentBundleHolder.setAvatarFilePath(mLocalAvatar);
            Utils.debugFormat("LocalAvatar crop result:%s", mLocalAvatar);
            if (mRegisterFragment != null) {
                onUserInfoChanged(mFragmentBundleHolder.getBundle());
                mRegisterFragment.setAvatar(mLocalAvatar);
            }
        }
    }

    @OnActivityResult(500)
    void onResultOfCountry(final int resultCode, final Intent data) {
        // 500 is the country picker: the holder always gets the four values, and only a home or
        // verify page on screen is updated directly; the register page gets them through its
        // arguments the next time it is shown.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String countryId = data.getStringExtra("country_id");
            String mCountry = data.getStringExtra("country");
            String mCountryCode = data.getStringExtra("country_code");
            String mCountryAbb = data.getStringExtra("country_abb");
            mFragmentBundleHolder.setCountryId(countryId);
            mFragmentBundleHolder.setCountry(mCountry);
            mFragmentBundleHolder.setCountryCode(mCountryCode);
            mFragmentBundleHolder.setCountryAbb(mCountryAbb);

            if (currentFragment instanceof StartHomePageFragment_) {
                onUserInfoChanged(mFragmentBundleHolder.getBundle());
                ((StartHomePageFragment_) currentFragment).setCountryInfo(countryId, mCountry, mCountryCode, mCountryAbb);
            } else if (currentFragment instanceof RegisterVerifyCodeStartFragment_) {
                onUserInfoChanged(mFragmentBundleHolder.getBundle());
                ((RegisterVerifyCodeStartFragment_) currentFragment).setCountryInfo(countryId, mCountry, mCountryCode, mCountryAbb);
            }
        }
    }

    @ViewInterfaceMethod
    public void onNextBtnEnable(boolean enable) {
        // Enables or disables the title bar's right button.
        txtTitleRight.setEnabled(enable);

    }

    @ViewInterfaceMethod
    public void onNextBtnHighlight(boolean enable) {
        // Picks between two colour resources depending on whether the button should stand out.
        txtTitleRight.setTextColor(enable ? getResources().getColor(R.color.bg_white) : getResources().getColor(R.color.bg_white_30));
    }

    @ViewInterfaceMethod
    public void onUserInfoChanged(Bundle info) {
        // Merges a page's reported keys into the holder, so the same keys are overwritten with the
        // newer values.
        mFragmentBundleHolder.getBundle().putAll(info);
    }

    @ViewInterfaceMethod
    public void onVerifyFragmentNextClick(String phone, String countryCode) {

        // Phone and country code go into the holder only; onLoginResult later copies them into the
        // user info preferences.
        mFragmentBundleHolder.setPhone(phone);
        mFragmentBundleHolder.setCountryCode(countryCode);

    }

    private void registerSuccessful() {
        // Starts the post-login chain: refresh the push token, then load contacts, whose outcome
        // arrives in loadContactsResultResp.
        Utils.debug("registerSuccessful");
        pushHandler.updateToken();
        contactsAction.loadContactsFromServer();
    }

    @UiThread
    public void loadContactsResultResp(final int status) {

        // Runs on the main thread. 2000 means contacts loaded: move on, save the session and
        // close; any other status closes the progress dialog and shows a login failure.
        Utils.debug("loadContactsResultResp status: " + status);
        if (status == 2000) {
            super.enterNextPage();

            saveSession();

            this.finish();
        } else {
            dialogHandle.closeProgressDialog();
            mApp.toast(R.string.login_failed);
        }
    }

    private void saveSession() {
        // The same id goes into both preferences; a non-empty session makes afterViews skip this
        // screen on the next launch.
        sessionSp.session().put(loginUserInfo.getSessionId());
        lastSessionSp.session().put(loginUserInfo.getSessionId());
    }

    public void setTitleBarStyle() {
        Utils.debug("debug:setTitleBarStyle...");
        // The home page hides the title bar; the other pages show it and set the right button's
        // text, or the title text for the login page.
        if (currentFragment instanceof StartHomePageFragment_) {
            showTitleLayout(false);
        } else if (currentFragment instanceof NewRegisterPageFragment_) {
            showTitleLayout(true);
            txtTitleRight.setText(R.string.register_next);
        } else if (currentFragment instanceof LoginFragment_) {
            showTitleLayout(true);
            setTitleText(isRegister ? R.string.register : R.string.sign_in);
        } else if (currentFragment instanceof RegisterVerifyCodeStartFragment_) {
            showTitleLayout(true);
            txtTitleRight.setText(R.string.register_done);
        }
    }

    private void showTitleLayout(boolean visibility) {
        if (mTitleLayout != null) {
            // Null checks guard views that may not be bound yet; the right text is always made
            // visible here, whatever the argument.
            mTitleLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (txtTitleRight != null) {
            txtTitleRight.setVisibility(View.VISIBLE);
        }
    }

    private void showHomeTitleLayout(boolean visibility) {
        if (mTitleLayout != null) {
            // Unlike showTitleLayout, this variant always hides the right text.
            mTitleLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (txtTitleRight != null) {
            txtTitleRight.setVisibility(View.GONE);
        }
    }

    @Click(R.id.txt_title_right)
    void btnTitleRightClick() {
        Utils.autoCloseKeyboard(this, txtTitleRight);

        // The right button does nothing unless the current page implements NextStep, in which case
        // that page decides the next step.
        if (currentFragment instanceof NextStep) {
            ((NextStep) currentFragment).next();
        }
    }

    @Click(R.id.txt_title_left)
    void backClick() {
        // Closes the keyboard, using the right title text as the anchor view, before going back.
        Utils.autoCloseKeyboard(this, txtTitleRight);
        handleBackpress();
    }

    @Click(R.id.rl_mask)
    void maskClick() {
        // Tapping the mask dismisses the message panel.
        messagePannel.cancelMessagePannel();
    }

    @ViewInterfaceMethod
    public void onRegisterNextClickListener(String nickName, int gender, String avartar) {
        // Each value is stored in both the holder and the register preferences so readFromSp can
        // restore it, then the verify page is shown.
        mFragmentBundleHolder.setAlias(nickName);
        registerInfoSp.name().put(nickName);
        mFragmentBundleHolder.setGender(gender);
        registerInfoSp.gender().put(gender);
        mFragmentBundleHolder.setAvatarFilePath(avartar);
        registerInfoSp.avartar().put(avartar);
        showRegisterVerifyCodeFragment();
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @ViewInterfaceMethod
    public void onRegisterNextClickListener() {

    }

    @EViewInterfaceMethod
    public void onSetHeadPhoto() {
        // Stops the camera before launching the picker action with need_camera set; if no activity
        // handles the action, the exception is only printed.
        mCameraHandler.stopCamera(null);
        Intent intent = new Intent("me.torrenor.mobileedu_ACTION_PICK_ONE");
        intent.putExtra("need_camera", true);
        try {
            startActivityForResult(intent, 505);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    @ViewInterfaceMethod
    public void onCameraImagePathChange(String path) {
        // Records the capture path in the field, preferences and holder, so the 504 result can
        // crop it and readFromSp can restore it after a restart.
        mTempLocalAvatar = path;
        registerInfoSp.tempAvartar().put(path);
        mFragmentBundleHolder.setTempLocalAvatar(path);
    }

    // 验证码界面登录结果
    @ViewInterfaceMethod
    public void onLoginResult(final UserInfo info, final int status, final boolean isSucc) {
        Utils.debug("onLoginSuccess");
        // On success the progress dialog stays open until loadContactsResultResp; on failure it is
        // closed and the status is mapped: 444 network, 4002 only logged, 4003 bad code, anything
        // else a generic failure.
        if (isSucc) {
            Utils.debug("bind success, then will load contacts");
            loginUserInfo = info;

            //更新用户信息
            mUserInfoSp.mobile().put(mFragmentBundleHolder.getPhone());
            mUserInfoSp.phoneCode().put(mFragmentBundleHolder.getCountryCode());

            registerSuccessful();
        } else {
            dialogHandle.closeProgressDialog();

            switch (status) {
                case 444:

                    mApp.toast(R.string.need_network);

                    break;
                case 4002:

                    Utils.debug("debug:need code");

                    break;
                case 4003:

                    mApp.toast(R.string.verify_code_failed);

                    break;
                default:
                    mApp.toast(R.string.login_failed);
                    break;
            }
        }
    }

    private void handleBackpress() {
        // This assumes currentFragment is not null; afterViews sets it only on the path that shows
        // the home page.
        Utils.debug("debug:handleBackpress currentFragment" + String.valueOf(currentFragment.getClass()));
        Utils.debug("StartActivity handleBackpress currentFragment start " + String.valueOf(currentFragment.getClass()));

        // A back press is swallowed while the guard is set.
        if (isDecodingImage) {
            Utils.debug("StartActivity handleBackpress decoding now and return directly");

        } else if (rlmask.getVisibility() == android.view.View.VISIBLE) {

            // If the mask is showing, back only closes the message panel and does not change the
            // page.
            messagePannel.cancelMessagePannel();

        } else {
            // On the home page, back either exits the app (clearing SplashActivity.isRunning,
            // finishing and killing the process) or, after a login click, resets the home view and
            // clears isLogin.
            if (currentFragment instanceof StartHomePageFragment_) {

                // 如果不是从主页过来，就从主页退出应用
                if (!isLogin) {

                    SplashActivity.isRunning = false;

                    finish();

                    android.os.Process.killProcess(android.os.Process.myPid());

                    return;
                } else {
                    ((StartHomePageFragment_) currentFragment).showInitView();
                    showTitleLayout(false);
                    isLogin = false;
                }
            }

            // 注册返回主界面
            if (currentFragment instanceof NewRegisterPageFragment_) {
                // Back from the register page goes to home, and back from the verify page goes to
                // register. These are separate ifs on a changing currentFragment, so their order
                // gives exactly one step: from verify, the register check has already run before
                // currentFragment becomes the register page.
                showHomePageFragment();
                showTitleLayout(false);
            }

            if (currentFragment instanceof RegisterVerifyCodeStartFragment_) {
                showRegisterPageFragment();
                showTitleLayout(true);
            }

            Utils.debug("StartActivity handleBackpress currentFragment over " + String.valueOf(currentFragment.getClass()));
        }
    }

    public void hideTitle() {
        showTitleLayout(false);
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same handler as the title back button.
        handleBackpress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.debug("StartActivity onDestroy");
        // Closes any open progress dialog so it does not outlive the activity.
        dialogHandle.closeProgressDialog();
    }

    @Click(R.id.txt_login_home_new)
    void newLoginClick() {
        // Opens the login screen in a new task; this activity is not finished.
        LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }
}
