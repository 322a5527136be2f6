/*
 * Shows the phone's local contacts inside a single fragment and starts uploading them. afterViews
 * takes the fragment manager, swaps in a lazily created LocalContactFragment_ and sets the title
 * from the fragment now shown. The system back key, the title-bar back button and
 * onActivityFinishEvent all just finish the activity.
 */
package me.torrenor.mobileedu.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.fragment.LocalContactFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * @描述 phone通讯录列表
 */
@EActivity(R.layout.activity_find)
public class LocalContactsActivity extends BaseActivity {

    @ViewById(R.id.txt_title)
    TextView mTitle;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;

    private FragmentManager mFragmentManager;
    private LocalContactFragment_ localContactFragment;
    /**
     * Tracks the fragment last swapped in, so setTitleBarStyle can pick the title.
     */
    private Fragment mCurrentFragment = null;

    @AfterViews
    void afterViews() {
        mFragmentManager = getSupportFragmentManager();
        showLocalContactsListFragment();
        // The phone's contacts are read, uploaded and matched against users; the list reloads on
        // the refresh broadcast that ends the upload.
        contactsActions.uploadLocalContacts();
    }

    private void showLocalContactsListFragment() {
        // Reuses the same fragment instance if it was already created.
        if (localContactFragment == null){
            localContactFragment = new LocalContactFragment_();
        }
        changeFragmentShowing(localContactFragment);
    }

    private void changeFragmentShowing(Fragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.rl_fragment_container, fragment);
        // The transaction goes on the back stack, but back handling here finishes the activity
        // rather than popping it.
        ft.addToBackStack(null);
        // Commits even if the activity state has already been saved, where a plain commit would
        // throw.
        ft.commitAllowingStateLoss();
        mCurrentFragment = fragment;
        // Must run after mCurrentFragment is updated, because the title is chosen from it.
        setTitleBarStyle();
    }

    public void setTitleBarStyle() {
        // Only LocalContactFragment_ sets a title; any other fragment leaves the title as it is.
        if (mCurrentFragment instanceof LocalContactFragment_) {
           mTitle.setText(R.string.title_phone_local);
        }
    }

    /**
     * 处理 Back 事件
     */
    @ViewInterfaceMethod
    public void onActivityFinishEvent() {
        handleBackpress();
    }

    @Override
    public void onBackPressed() {
        handleBackpress();
    }

    /**
     *actionbar 返回键
     */
    @Click(R.id.relative_title_back)
    void backClick() {
        handleBackpress();
    }

    /**
     * 处理返回动作
     */
    private void handleBackpress() {
        // Finishing skips the fragment back stack entirely.
        finish();
    }
}
