/*
 * Hosts SetUserInfoFragment_ in frame_container under a title bar whose right-hand save button the
 * fragment controls through SetUserInfoListener callbacks. The fragment enables or disables save
 * through onNameTextChange, and a save tap asks it to post nickname and gender only while enabled.
 * The ID entry opens ChangeIdActivity_ with request code 901, and an OK result makes the fragment
 * refresh the ID it shows.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.fragment.SetUserInfoFragment_;
import me.torrenor.mobileedu.listener.SetUserInfoListener;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_set_userinfo)
public class SetUserInfoActivity extends BaseActivity implements SetUserInfoListener {

    @ViewById(R.id.txt_title)
    TextView txtTitle;
    @ViewById(R.id.txt_title_right)
    TextView txtTitleRight;
    @ViewById(R.id.relative_title_right)
    RelativeLayout relativeTitleRight;

    private Fragment currentFragment;

    private SetUserInfoFragment_ setUserInfoFragment;

    private boolean rightBtnEnable;

    @AfterViews
    void afterViews() {
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string.title_change_id);
        txtTitleRight.setVisibility(View.VISIBLE);
        txtTitleRight.setText(R.string.menu_save);

        addSetUserInfoFragment();

    }

    private void addSetUserInfoFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (setUserInfoFragment == null) {
            // Reuses a fragment already in the container, such as one the FragmentManager
            // restored, so a second copy is not added on top.
            Fragment existing = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (existing instanceof SetUserInfoFragment_) {
                setUserInfoFragment = (SetUserInfoFragment_) existing;
            } else {
                setUserInfoFragment = new SetUserInfoFragment_();
            }
        }
        // The listener is set on every call, including on a reused fragment, so callbacks reach
        // this activity.
        setUserInfoFragment.setSetUserInfoListener(this);
        // Adding only when not yet added keeps the same fragment from being added twice.
        if (!setUserInfoFragment.isAdded()) {
            ft.add(R.id.frame_container, setUserInfoFragment).commitAllowingStateLoss();
        }
        currentFragment = setUserInfoFragment;
    }


    @Click(R.id.btn_action_back)
    void titleBackClick() {
        handleBackpress();
    }

    @Override
    public void onBackPressed() {
        handleBackpress();
    }

    private void handleBackpress() {
        finish();
    }

    @Override
    public void onChangeCgNameClick() {
        // 不能修改昵称

    }

    @Override
    public void onChangeCgIdClick() {
        // 修改id，只能修改一次
        boolean hasSetTorrenorId = userInfoSp.torrenorIDChanged().get();
        if (!hasSetTorrenorId) {
            // 901 must match the request code handled by refreshAccount.
            ChangeIdActivity_.intent(SetUserInfoActivity.this).startForResult(901);
        }
    }

    @OnActivityResult(901)
    void refreshAccount(int resultCode, Intent data) {
        Utils.debug("SetUserInfo refreshAccount " + resultCode);
        // Any other result, such as a cancel, leaves the fragment as it is.
        if (resultCode == RESULT_OK) {
            setUserInfoFragment.updateTorrenorId();
        }
    }
    @Click(R.id.relative_title_right)
    void titleRightClick() {
        Utils.debug("debug:titleRightClick = " + rightBtnEnable);
        // Taps are ignored while onNameTextChange has disabled saving.
        if (rightBtnEnable) {
            if (currentFragment instanceof SetUserInfoFragment_) {
                setUserInfoFragment.postUpdateNicknameGender();
            }
        }
    }


    @Override
    public void onNameTextChange(boolean enable) {
        rightBtnEnable = enable;
        // Colour, enabled state and rightBtnEnable change together so the look matches what
        // titleRightClick will do.
        txtTitleRight.setTextColor(enable ? getResources().getColor(R.color.btn_select_contact) : getResources().getColor(R.color.txt_btn_disable));
        txtTitleRight.setEnabled(enable);
        relativeTitleRight.setEnabled(enable);
    }
}
