/*
 * Runs a registration step where the user enters a nickname, picks a gender and sets an avatar,
 * and reports each change to the hosting activity through IRegisterEvent. The fields mNickName,
 * mGender and mLocalAvatar hold the current input. Edits update them, copy the value into
 * mFragmentBundleHolder and call userInfoChanged, so the host gets a fresh bundle.
 * changeNextButton enables the next button only when isValidParam passes and an avatar is set, and
 * highlightDismiss clears error highlights once inputs are valid. next either forwards the inputs
 * to the host or, while the button is disabled, highlights what is still missing.
 */
package me.torrenor.mobileedu.fragment;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.interfaces.IHost;
import me.torrenor.mobileedu.activity.WebViewActivity_;
import me.torrenor.mobileedu.adapter.AnimationListenerAdapter;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.fragment.events.IRegisterEvent;
import me.torrenor.mobileedu.listener.NextStep;
import me.torrenor.mobileedu.model.RegisterBundleHolder;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 注册
 */
@EFragment(R.layout.fragment_register_new)
public class NewRegisterPageFragment extends BaseFragment implements NextStep{

    /**
     * Sentinel for "no gender passed in". Any other value is used as an index into
     * Gender.values(), so it must be a valid ordinal.
     */
    private static final int DEFAULT_GENDER = -1;

    @App
    MainApp app;

    @ViewById(R.id.layout_headphoto)
    RelativeLayout layoutHeadphoto;
    @ViewById(R.id.highlight_top)
    View highlightTop;
    @ViewById(R.id.et_name)
    EditText etName;
    @ViewById(R.id.iv_female)
    ImageView ivFemale;
    @ViewById(R.id.iv_male)
    ImageView ivMale;
    @ViewById(R.id.iv_unknown)
    ImageView ivUnknown;
    @ViewById(R.id.iv_gallery)
    CGImageView ivGallery;
    @ViewById(R.id.iv_camera)
    CGImageView ivCamera;
    @ViewById(R.id.btn_next)
    TextView btnNext;
    @ViewById(R.id.highlight_bottom)
    View highlightBottom;
    @ViewById(R.id.rl_root)
    RelativeLayout rlRoot;
    @ViewById(R.id.ll_privacy)
    TextView llprivacy;
    @ViewById(R.id.gender_layout)
    RelativeLayout genderLayout;

    /**
     * Argument fields are filled before the views exist, and afterViews copies them into the
     * widgets.
     */
    @FragmentArg("nickname")
    String mNickName = "";

    @FragmentArg("gender")
    int mGender = DEFAULT_GENDER;

    @FragmentArg("pic_path")
    String mLocalAvatar = "";

    @FragmentArg("pic_temp_path")
    String mTempLocalAvatar = "";

    @Bean(HostAction.class)
    IHost hostAction;

    @Bean(NetworkUtils.class)
    INetwork network;

    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    /**
     * Collects alias, gender type and avatar path. Its bundle is what userInfoChanged hands to the
     * host.
     */
    RegisterBundleHolder mFragmentBundleHolder = new RegisterBundleHolder(false);

    /**
     * Host callbacks: every state change and the final next click are reported through this.
     */
    @ContextEvent
    IRegisterEvent fragmentEvent;

    @Override
    public void onResume() {
        super.onResume();
        etName.clearFocus();
    }

    @AfterViews
    void afterViews() {

        // ADJUST_NOTHING keeps the layout from resizing or panning when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        Utils.autoCloseKeyboard(getActivity(), btnNext);
        // Starts with the host's next button unhighlighted. The changeNextButton calls below turn
        // it on if the restored inputs are already valid.
        fragmentEvent.onNextBtnHighlight(false);
        if (!Utils.isNull(mLocalAvatar)) {
            Utils.debugFormat("LocalAvatar read:%s", mLocalAvatar);
            // A value starting with "/" is treated as a local file and goes through reloadAvatar,
            // which also re-evaluates the next button. Any other value is handed straight to
            // loadThumb and the camera icon is hidden.
            if(mLocalAvatar.startsWith("/")){
                reloadAvatar();
            } else {
                ivGallery.loadThumb(mLocalAvatar);
                ivCamera.setVisibility(View.GONE);
            }
        }

        // Caps typing at 20 characters. onTextChanged also trims text longer than 20.
        faceUtils.filterEditTextWithLength(etName, 20);

        // The text watcher is registered before afterViews runs, so this setText already calls
        // onTextChanged, which updates mNickName and the bundle alias.
        etName.setText(mNickName);
        if(mGender == DEFAULT_GENDER){
            changeNextButton();
        } else {
            changeGender(Gender.values()[mGender]);
        }

        // With no incoming gender, UNKNOWN is selected. For example, an argument of -1 selects
        // UNKNOWN, and mGender then holds UNKNOWN's ordinal, which is at least 0.
        Gender selected = mGender == DEFAULT_GENDER ? Gender.UNKNOWN : Gender.values()[mGender];
        changeGender(selected);
        mFragmentBundleHolder.setGender(selected.getType());
        // Pushes the restored state to the host once the views are set up.
        userInfoChanged();

        String normal = getResources().getString(R.string.text_privacy_normal);
        String underline = getResources().getString(R.string.text_privacy_underline);

        // Only the underline part is clickable: the span runs from normal.length() to the end of
        // the combined text.
        SpannableString msp = new SpannableString(normal + underline);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Utils.debug("Click!!!!!!");
                if (Utils.isFastDoubleClick()) {
                    Utils.debug("DoubleClick!!!!!!");
                } else {
                    String lang = languageUtils.getCurrentLanguage();
                    String url = String.format("http://static.example/service/%s.html", lang);
                    // Without a network connection, the bundled offline asset page is opened
                    // instead of the language-specific online page.
                    if(!network.isNetworkAvailable()){
                        url = "file:///android_asset/privacy_offline.html";
                    }
                    String title = getActivity().getString(R.string.title_privcy);
                    WebViewActivity_
                            .intent(getActivity())
                            .extra("webview_url", url)
                            .extra("webview_title", title)
                            .start();
                }
            }
        }, normal.length(), msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        llprivacy.setText(msp);
        // LinkMovementMethod is what lets the ClickableSpan receive taps. Without it the link text
        // is inert.
        llprivacy.setMovementMethod(LinkMovementMethod.getInstance());
        llprivacy.invalidate();

    }

    /**
     * Bound to the ll_next container, and btnNext's enabled state serves as the "all inputs valid"
     * flag. When the button is disabled, it shows the name/gender highlight bars and, if no avatar
     * is set, draws a border in col_highlight, txt_highlight wide, around the gallery image.
     * highlightDismiss later removes both.
     */
    @Override
    @Click(R.id.ll_next)
    public void next() {
        if (Utils.isFastDoubleClick()) {
            return;
        }

        if (!btnNext.isEnabled()) {
            if (!isValidParam()) {
                highlightTop.setVisibility(View.VISIBLE);
                highlightBottom.setVisibility(View.VISIBLE);
            }

            // 头像高亮提醒
            if (Utils.isNull(mLocalAvatar)) {
                float fPx = getResources().getDimension(R.dimen.txt_highlight);
                int px = Math.round(fPx);
                int color = getResources().getColor(R.color.col_highlight);
                RoundingParams roundingParams = ivGallery.getHierarchy().getRoundingParams();
                roundingParams.setBorder(color, px);
                ivGallery.getHierarchy().setRoundingParams(roundingParams);
            }
        } else {
            // 注册按钮事件
            Utils.autoCloseKeyboard(getActivity(), etName);
            // Sends the trimmed nickname. mGender is a Gender ordinal, not the getType value
            // stored in the bundle.
            mNickName = etName.getText().toString().trim();
            fragmentEvent.onRegisterNextClickListener(mNickName, mGender, mLocalAvatar);
        }
    }

    /**
     * Fades the view in from fully transparent over 400 ms. The selected drawable is set when the
     * animation starts, so the new state appears as it fades in.
     */
    private void genderClick(final ImageView iv, final int selectResource) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        iv.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv.setBackgroundResource(selectResource);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        iv.startAnimation(alphaAnimation);

    }

    @Click(R.id.iv_male)
    void selectMale() {

        // Acts only when the choice changes, so repeated taps neither replay the animation nor
        // resend the bundle. The same applies to the other two gender handlers.
        if(mGender != Gender.MALE.ordinal()) {
            changeGender(Gender.MALE);
            mFragmentBundleHolder.setGender(Gender.MALE.getType());
            userInfoChanged();
        }
    }

    @Click(R.id.iv_female)
    void selectFemale() {

        if(mGender != Gender.FEMALE.ordinal()) {
            changeGender(Gender.FEMALE);
            mFragmentBundleHolder.setGender(Gender.FEMALE.getType());
            userInfoChanged();
        }
    }

    @Click(R.id.iv_unknown)
    void selectUnknown(){

        if(mGender != Gender.UNKNOWN.ordinal()) {
            changeGender(Gender.UNKNOWN);
            mFragmentBundleHolder.setGender(Gender.UNKNOWN.getType());
            userInfoChanged();
        }
    }

    /**
     * Gives exactly one of the three icons its animated selected drawable and resets the other
     * two. It then re-evaluates the next button, because the gender affects isValidParam.
     */
    private void changeGender(Gender selected) {
        mGender = selected.ordinal();
        if (selected == Gender.MALE) {
            genderClick(ivMale, R.drawable.gendar_male_selected);
        } else {
            ivMale.setBackgroundResource(R.drawable.gendar_male);
        }
        if (selected == Gender.FEMALE) {
            genderClick(ivFemale, R.drawable.gendar_female_selected);
        } else {
            ivFemale.setBackgroundResource(R.drawable.gendar_female);
        }
        if(selected == Gender.UNKNOWN) {
            genderClick(ivUnknown, R.drawable.gendar_unknown_selected);
        }else {
            ivUnknown.setBackgroundResource(R.drawable.gendar_unknown);
        }

        changeNextButton();
    }

    /**
     * Runs after every edit, including the setText in afterViews and the truncation below.
     * changeNextButton is evaluated on the text before truncation.
     */
    @AfterTextChange(R.id.et_name)
    void onTextChanged(Editable editable) {
        mNickName = editable.toString();
        changeNextButton();

        // If the text exceeds 20 characters it is cut to its first 19, for example 21 characters
        // become 19 with the cursor at the end. The setText call re-enters this method with the
        // shorter text, which does not exceed the limit, so the recursion stops.
        if (mNickName.length() > 20) {
            mNickName = mNickName.substring(0, 19);
            etName.setText(mNickName);
            etName.setSelection(19);
        }
        mFragmentBundleHolder.setAlias(mNickName);
        userInfoChanged();
    }

    /**
     * Also always calls highlightDismiss, so any highlight that no longer applies is cleared on
     * every re-evaluation.
     */
    private void changeNextButton() {
        if (isValidParam() && Utils.isNotNull(mLocalAvatar)) {
            fragmentEvent.onNextBtnHighlight(true);
            btnNext.setEnabled(true);

        } else {
            fragmentEvent.onNextBtnHighlight(false);
            btnNext.setEnabled(false);
        }
        highlightDismiss();
    }

    /**
     * Hides the name/gender bars only when those inputs are valid. Once an avatar exists, it
     * resets the gallery border to transparent with width 0. The getActivity check avoids calling
     * getResources while detached.
     */
    private void highlightDismiss() {
        if (isValidParam()) {
            highlightTop.setVisibility(View.INVISIBLE);
            highlightBottom.setVisibility(View.INVISIBLE);
        }

        if (Utils.isNotNull(mLocalAvatar) && getActivity() != null) {
            int color = getResources().getColor(R.color.col_trans);
            RoundingParams roundingParams = ivGallery.getHierarchy().getRoundingParams();
            roundingParams.setBorder(color, 0);
            ivGallery.getHierarchy().setRoundingParams(roundingParams);
        }
    }


    @Click({R.id.iv_camera, R.id.iv_gallery})
    void selectGallery() {
        if (Utils.isFastDoubleClick()) {
            return;
        }

        Utils.autoCloseKeyboard(getActivity(), etName);
        fragmentEvent.onSetHeadPhoto();
    }

    /**
     * Valid when a gender is chosen (at least 0) and the nickname has between 1 and 20 non-space
     * characters. For example, "  " strips to "" and fails, while "a b" strips to "ab" and passes.
     */
    private boolean isValidParam() {

        boolean flag = false;
        if (mGender >= 0 && !Utils.isNull(mNickName)) {
            String temp = mNickName.replace(" ", "");
            if (temp.length() >= 1
                    &&
                    mNickName.length() >= 1
                    ) {
                flag = temp.length() > 20 ? false : true;
            }
        }

        return flag;
    }

    /**
     * Entry point for the host after a photo is picked. The path goes into the bundle, but the
     * host only sees it with the next userInfoChanged call, since neither this method nor
     * reloadAvatar makes that call.
     */
    public void setAvatar(String filePath) {
        mLocalAvatar = filePath;
        mFragmentBundleHolder.setAvatarFilePath(mLocalAvatar);
        reloadAvatar();

    }

    private void reloadAvatar(){
        Utils.debug("debug:reloadAvatar avatar_local = " + mLocalAvatar);

        // If the views are not bound yet, the path is discarded so the next button stays disabled.
        // Otherwise the thumbnail is loaded and the camera icon is hidden.
        if (ivGallery != null) {
            ivGallery.loadThumb(mLocalAvatar);
            ivCamera.setVisibility(View.GONE);
        } else {
            mLocalAvatar = "";
        }
        changeNextButton();
    }

    /**
     * Tapping the page background closes the soft keyboard.
     */
    @Click(R.id.rl_root)
    void headPhotoClick(){
        Utils.autoCloseKeyboard(getActivity(), etName);
    }

    /**
     * Sends the holder's current bundle (alias, gender type, avatar path) to the host.
     */
    public void userInfoChanged(){
        fragmentEvent.onUserInfoChanged(mFragmentBundleHolder.getBundle());
    }
}
