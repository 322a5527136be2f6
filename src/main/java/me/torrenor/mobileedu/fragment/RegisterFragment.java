/*
 * A registration step screen where the user enters a nickname and picks one of three genders
 * before moving on. Fragment arguments can prefill both values, and afterViews applies them and
 * wires the nickname field's listeners. Each edit or gender pick updates mGender or mNickName,
 * re-checks isValidParam to show or hide the next button, and reports the current
 * RegisterBundleHolder bundle through fragmentEvent. Pressing next, or Enter on the name field
 * while the input is valid, sends the trimmed nickname and the gender ordinal to fragmentEvent.
 */
package me.torrenor.mobileedu.fragment;

import android.app.Activity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.fragment.events.IRegisterEvent;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.listener.NextStep;
import me.torrenor.mobileedu.model.RegisterBundleHolder;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.SDCard;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.ISDCard;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register)
public class RegisterFragment extends BaseFragment implements NextStep {
    /**
     * Marks "no gender chosen"; isValidParam rejects it because it requires mGender >= 0.
     */
    private final static int DEFAULT_GENDER = -1;

    @ViewById(R.id.male_layout)
    RelativeLayout mMaleLayout;
    @ViewById(R.id.male_image_layout)
    RelativeLayout mMaleImageLayout;
    @ViewById(R.id.female_layout)
    RelativeLayout mFemaleLayout;
    @ViewById(R.id.female_image_layout)
    RelativeLayout mFemaleImageLayout;
    @ViewById(R.id.unknown_layout)
    RelativeLayout mUnknownLayout;
    @ViewById(R.id.unknown_image_layout)
    RelativeLayout mUnknownImageLayout;

    @ViewById(R.id.iv_female_selected)
    ImageView mFemaleSelected;
    @ViewById(R.id.iv_male_selected)
    ImageView mMaleSelected;
    @ViewById(R.id.iv_unknown_selected)
    ImageView mUnknownSelected;
    @ViewById(R.id.btn_next)
    TextView btnNext;
    @ViewById(R.id.et_name)
    EditText mETNickName;

    @FragmentArg("nickname")
    String mNickName = "";

    /**
     * Holds a Gender ordinal, not a type code: changeGender stores selected.ordinal() and
     * afterViews indexes Gender.values() with it.
     */
    @FragmentArg("gender")
    int mGender = DEFAULT_GENDER;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(FileUtils.class)
    IFile mFileUtils;
    @Bean(SDCard.class)
    ISDCard mSDCard;
    @Bean(CameraHandler.class)
    ICamera mCameraHandler;
    @Bean(AnimUtils.class)
    IAnimUtils mAnimUtils;

    @ContextEvent
    IRegisterEvent fragmentEvent;
    @App
    MainApp mApp;

    /**
     * Gathers alias and gender as the user edits; userInfoChanged sends its bundle after every
     * change.
     */
    RegisterBundleHolder mFragmentBundleHolder = new RegisterBundleHolder(false);


    @AfterViews
    void afterViews() {
        // Keeps the soft keyboard shown and resizes the window around it while this screen is up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (!Utils.isNull(mNickName)) {
            mETNickName.setText(faceUtils.getFaceTextImage(mNickName, mETNickName));
        }

        // With no preset gender only the button state is refreshed; a preset ordinal is applied as
        // if the user had picked it, which also refreshes the button.
        if (mGender == DEFAULT_GENDER) {
            changeNextButton();
        } else {
            changeGender(Gender.values()[mGender]);
        }

        // Limits the nickname field to 20, measured by the face utilities' own filter.
        faceUtils.filterEditTextWithLength(mETNickName, 20);
        mETNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delayToSetCursorPosition();
                }
            }
        });

        mETNickName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Enter is handled, and it is always consumed, even when the
                // input is invalid and next() is not called; every other key event is passed on.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() ==
                        KeyEvent.ACTION_UP) {
                    if (isValidParam()) {
                        next();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Runs 300 ms later on the UI thread and moves the caret to the end of the text the field
     * holds at that moment.
     */
    @UiThread(delay = 300)
    void delayToSetCursorPosition(){
        mETNickName.setSelection(mETNickName.length());
    }

    @Override
    @Click(R.id.btn_next)
    public void next() {
        // Ignores a repeated tap that arrives too quickly after the previous one, so the event is
        // not sent twice.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        Utils.autoCloseKeyboard(getActivity(), mETNickName);
        // Trims only the nickname that is sent on; onTextChanged stores the raw text, with its
        // spaces, into mNickName and the bundle.
        mNickName = mETNickName.getText().toString().trim();
        fragmentEvent.onRegisterNextClickListener(mNickName, mGender);
    }

    @Override
    public void onAttach(Activity activity) {super.onAttach(activity);}

    @AfterTextChange(R.id.et_name)
    void onTextChanged(final Editable editable) {

        mNickName = editable.toString();
        changeNextButton();
        mFragmentBundleHolder.setAlias(mNickName);
        userInfoChanged();
    }

    @Click(R.id.male_layout)
    void selectMale() {
        changeGender(Gender.MALE);
        mFragmentBundleHolder.setGender(Gender.MALE.getType());
        userInfoChanged();
    }

    @Click(R.id.female_layout)
    void selectFemale() {
        changeGender(Gender.FEMALE);
        mFragmentBundleHolder.setGender(Gender.FEMALE.getType());
        userInfoChanged();
    }

    @Click(R.id.unknown_layout)
    void selectUnknown() {
        changeGender(Gender.UNKNOWN);
        mFragmentBundleHolder.setGender(Gender.UNKNOWN.getType());
        userInfoChanged();
    }

    /**
     * Updates all three options on each call: the chosen one gets its check mark, the selected
     * color and a scale animation, and the other two are hidden and reset to the default
     * background.
     */
    private void changeGender(Gender selected) {
        mGender = selected.ordinal();
        if (selected == Gender.MALE) {
            mMaleSelected.setVisibility(View.VISIBLE);
            mMaleLayout.setBackgroundColor(mApp.getResources().getColor(R.color.col_gender_selected));
            mAnimUtils.scaleButton(mMaleImageLayout, null);
        } else {
            mMaleSelected.setVisibility(View.GONE);
            mMaleLayout.setBackgroundColor(mApp.getResources().getColor(R.color.page_item_background));
        }
        if (selected == Gender.FEMALE) {
            mFemaleSelected.setVisibility(View.VISIBLE);
            mFemaleLayout.setBackgroundColor(mApp.getResources().getColor(R.color.col_gender_selected));
            mAnimUtils.scaleButton(mFemaleImageLayout, null);
        } else {
            mFemaleSelected.setVisibility(View.GONE);
            mFemaleLayout.setBackgroundColor(mApp.getResources().getColor(R.color.page_item_background));
        }
        if (selected == Gender.UNKNOWN) {
            mUnknownSelected.setVisibility(View.VISIBLE);
            mUnknownLayout.setBackgroundColor(mApp.getResources().getColor(R.color.col_gender_selected));
            mAnimUtils.scaleButton(mUnknownImageLayout, null);
        } else {
            mUnknownSelected.setVisibility(View.GONE);
            mUnknownLayout.setBackgroundColor(mApp.getResources().getColor(R.color.page_item_background));
        }
        changeNextButton();
    }

    @Click(R.id.headphoto_layout)
    void headPhotoClick() {
        Utils.autoCloseKeyboard(getActivity(), mETNickName);
    }

    private void changeNextButton() {
        if (isValidParam()) {
            fragmentEvent.onNextBtnEnable(true);
            btnNext.setVisibility(View.VISIBLE);
        } else {
            fragmentEvent.onNextBtnEnable(false);
            btnNext.setVisibility(View.GONE);
        }
    }

    /**
     * Valid means a gender is chosen and the nickname is not empty once all spaces are removed;
     * for example "  " becomes "" and fails.
     */
    private boolean isValidParam() {
        return (mGender >= 0 && !Utils.isNull(mNickName.replace(" ", "")));
    }

    public void userInfoChanged() {
        fragmentEvent.onUserInfoChanged(mFragmentBundleHolder.getBundle());
    }
}
