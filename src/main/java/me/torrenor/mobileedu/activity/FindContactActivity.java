/*
 * Hosts every page in one container, rl_fragment_container. afterViews places the main page there
 * as the base, and showFragment replaces it with each later page while pushing the change onto the
 * back stack. A back stack listener retitles the bar after each push or pop, and back, from the
 * hardware key or the title button, pops one page or finishes. The pages' event callbacks start
 * other screens, push a page or copy the invite text. Activity results are passed on to the main
 * page's callbackManager.
 */
package me.torrenor.mobileedu.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.FindContactMainFragment;
import me.torrenor.mobileedu.fragment.FindContactMainFragment_;
import me.torrenor.mobileedu.fragment.FindContactsResultFragment_;
import me.torrenor.mobileedu.fragment.FriendsInviteFragment_;
import me.torrenor.mobileedu.fragment.events.IContactClickEvent;
import me.torrenor.mobileedu.fragment.events.IContactSearchEvent;
import me.torrenor.mobileedu.fragment.events.ICopyLinksEvents;
import me.torrenor.mobileedu.fragment.events.IFindContactEvent;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * "Add friends": the search and recommendation page (FindContactMainFragment), the search results
 * (FindContactsResultFragment) and the invite page (FriendsInviteFragment). Its fragments and
 * their views reach it through the event interfaces it implements. Back returns to the previous
 * page, and from the first page closes the screen.
 */
@EActivity(R.layout.activity_find)
public class FindContactActivity extends BaseActivity implements IFindContactEvent, IContactSearchEvent,
        INewContactEvent, IContactClickEvent, ICopyLinksEvents {

    /**
     * Its text switches between the find and invite titles as pages change.
     */
    @ViewById(R.id.txt_title)
    TextView mTitle;

    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;

    /**
     * Stays null until afterViews runs; onBackPressed checks for that.
     */
    private FragmentManager mFragmentManager;
    /**
     * Kept so that onActivityResult can reach the main page's callbackManager.
     */
    private FindContactMainFragment mainFragment;

    @AfterViews
    void afterViews() {
        mFragmentManager = getSupportFragmentManager();
        // Fires after every push and every pop, so the title follows the page that ends up on top.
        mFragmentManager.addOnBackStackChangedListener(this::setTitleBarStyle);
        mainFragment = FindContactMainFragment_.builder().build();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // No addToBackStack here: the main page is the base, and while it shows, the back stack
        // count is 0.
        ft.replace(R.id.rl_fragment_container, mainFragment);
        // commitAllowingStateLoss commits even after the state has been saved, at the cost of the
        // change being lost if that saved state is later restored.
        ft.commitAllowingStateLoss();
        // The listener only fires on back stack changes, so the first title is set here.
        mTitle.setText(R.string.title_find_contact);
    }

    /**
     * Shows a page over the current one; back returns to the current one.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.rl_fragment_container, fragment);
        // Pushes the transaction with no name, so one pop undoes exactly this page change.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void setTitleBarStyle() {
        Fragment current = mFragmentManager.findFragmentById(R.id.rl_fragment_container);
        // The builders create FriendsInviteFragment_ instances, so the check is made on that
        // class; the results page and the main page both get the find title.
        if (current instanceof FriendsInviteFragment_) {
            mTitle.setText(R.string.friends_invite_title);
        } else {
            mTitle.setText(R.string.title_find_contact);
        }
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With a page pushed, back pops it, for example invite to main. With only the main page,
        // or before afterViews, it closes the screen.
        if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * The Facebook sign-in started by the main page answers here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped while the main page has no callbackManager.
        if (mainFragment != null && mainFragment.callbackManager != null) {
            mainFragment.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /************************************ IFindContactEvent ************************************/

    @Override
    public void onLocalContactClick() {
        startActivity(new Intent(this, LocalContactsActivity_.class));
    }

    @Override
    public void onRadarClick() {
        FindRadarActivity_.intent(this).start();
    }

    @Override
    public void onFriendsInviteClick() {
        showFragment(FriendsInviteFragment_.builder().build());
    }

    @Override
    public void onQRCodeClick() {
        CaptureActivity_.intent(this).start();
    }

    /*********************************** IContactSearchEvent ***********************************/

    /**
     * One contact and no group opens the contact's page, one group and no contact the group's
     * page; anything else is listed on the result page.
     */
    @Override
    public void onContactIdSearchClick(DuduContact[] contacts, int count, DuduGroup[] groups) {
        // A null array counts as 0. For example, 1 contact and 0 groups opens the contact; 2
        // contacts and 1 group go to the result page; 0 and 0 does nothing.
        int contactCount = contacts == null ? 0 : contacts.length;
        int groupCount = groups == null ? 0 : groups.length;
        if (contactCount == 1 && groupCount == 0) {
            contactInfoUtils.showContactPage(contacts[0]);
        } else if (contactCount == 0 && groupCount == 1) {
            GroupInfoActivity_.intent(this).group(groups[0]).start();
        } else if (contactCount + groupCount > 0) {
            // Only the groups are replaced by an empty array when null; the contacts are passed on
            // as given.
            showFragment(FindContactsResultFragment_.builder()
                    .contacts(contacts)
                    .groups(groups == null ? new DuduGroup[0] : groups)
                    .build());
        }
    }

    /************************************ INewContactEvent ************************************/

    @Override
    public void goToChatActivity(String uid, boolean isBlack) {
        // The screen closes once the chat is started, so back from the chat does not land here.
        MainActivity_.intent(this).from(uid).chatType("single_chat").isFromBlackList(isBlack).start();
        finish();
    }

    @Override
    public void updateNewContacts() {
        contactsActions.getNewContactList();
    }

    /*********************************** IContactClickEvent ***********************************/

    @Override
    public void onContactClick(DuduContact contact) {
        // A null contact is ignored.
        if (contact != null) {
            contactInfoUtils.showContactPage(contact);
        }
    }

    /************************************ ICopyLinksEvents ************************************/

    /**
     * Copies the invite text (with its link) that the invite page has loaded.
     */
    @Override
    public void copyLinksToClipBoard() {
        String invite = systemStatus.getInviteFriendString();
        // TextUtils.isEmpty treats null and "" alike: nothing is copied and the network toast is
        // shown.
        if (TextUtils.isEmpty(invite)) {
            mApp.toast(R.string.need_network);
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text labelled "invite", and it replaces whatever the clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", invite));
        mApp.toast(R.string.tips_copylinks_success);
    }
}
