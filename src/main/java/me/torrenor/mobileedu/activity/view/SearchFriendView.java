/*
 * Search bar for finding a contact or group by account. A button toggles the search panel with a
 * rotate and colour animation, and typing enables the search controls. Searching shows a progress
 * dialog while a background call queries the server. A found group or contact is saved locally,
 * keeping any locally stored setting, and then opened on the UI thread; a contact result also
 * clears the text and toggles the panel. Server error codes become toasts.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.activity.GroupInfoActivity_;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.ContactCacheManager;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 搜索联系人
 */
@EViewGroup(R.layout.layout_friend_search)
public class SearchFriendView extends BaseRelativeLayout {

    @ViewById(R.id.btn_search)
    RelativeLayout btnSearchLayout;
    @ViewById(R.id.et_friend_search)
    EditText etFriendSearch;
    @ViewById(R.id.img_contact_search)
    ImageView mViewContactSearch;
    @ViewById(R.id.rl_search)
    RelativeLayout rlSearch;
    @ViewById(R.id.btn_add_search)
    IconFontTextView btnAddSearch;
    @ViewById(R.id.rl_search_friend)
    RelativeLayout rlSearchFriend;
    @App
    MainApp app;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;

    @Bean(DialogHandle.class)
    IDialogHandle dialogHandler;

    @Bean(ContactCacheManager.class)
    IContactCacheManager contactCacheManager;

    @Bean(GroupCacheManager.class)
    IGroupCacheManager groupCacheManager;

    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;

    public SearchFriendView(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        // Search stays disabled until text is typed; see onTextIdChanged.
        mViewContactSearch.setEnabled(false);
    }

    @Click(R.id.btn_add_search)
    void addFriendClick() {
        // Rapid repeat taps are ignored, so one tap toggles the panel only once.
        if (Utils.isFastDoubleClick()) return;

        performSearchClick();
    }

    private void performSearchClick() {
        // Hiding the panel also clears the typed text; the animation direction follows the new
        // state.
        if (rlSearch.getVisibility() == VISIBLE) {
            rlSearch.setVisibility(GONE);
            etFriendSearch.getEditableText().clear();
            playAnimation(false);
        } else {
            rlSearch.setVisibility(VISIBLE);
            playAnimation(true);
        }
        // getContext() is cast directly to Activity, so this view must be hosted in an Activity
        // context.
        Utils.autoCloseKeyboard((Activity) getContext(), etFriendSearch);
    }

    @Click(R.id.btn_search)
    void searchClick() {
        // Uses its own debounce key, separate from the add button's check; empty text does
        // nothing.
        if (Utils.isFastDoubleClick("search.click")) return;

        String searchStr = etFriendSearch.getText().toString();
        if (!TextUtils.isEmpty(searchStr)) {
            // The dialog is closed by the background search once the server call returns.
            dialogHandler.showProgressDialog(getContext(), R.string.tip_dialog_waiting);
            doSearchContact(searchStr);
        }
    }

    /**
     * Runs off the UI thread. The finally block closes the progress dialog whether the server call
     * returns or throws.
     */
    @Background
    void doSearchContact(String contactId) {
        Pair<Integer, BaseContact> pair;
        try {
            pair = contactsActions.getContactFromServerByAccount(contactId);
        } finally {
            dialogHandler.closeProgressDialog();
        }
        // Code 444 shows the need_network toast and 4018 shows the empty-result toast; any other
        // code uses pair.second, which is skipped when null.
        if (pair.first.intValue() == 444) {
            app.toast(R.string.need_network);
        } else if (pair.first.intValue() == 4018) {
            app.toast(R.string.str_find_empty_result);
        } else {
            BaseContact baseContact = pair.second;
            if (baseContact != null) {
                // isGroup() decides the cast: true means DuduGroup, otherwise DuduContact.
                if (baseContact.isGroup()) {
                    processSearchGroup((DuduGroup) baseContact);
                } else {
                    processSearchContact((DuduContact) baseContact);
                }
            }
        }
    }

    /**
     * Copies the cached group's setting onto the server copy before saving, so the local setting
     * survives the update.
     */
    private void processSearchGroup(DuduGroup group) {
        if (group != null) {
            DuduGroup localGroup = groupCacheManager.getDuduGroup(group.getBaseId());
            if (localGroup != null) {
                group.setSetting(localGroup.getSetting());
            }

            //从服务端获取的群信息在本地更新
            dbHandler.updateDuduGroup(group);
        }

        updateSearchGroupResult(group);
    }

    /**
     * Same as for groups: the cached contact's setting, looked up by uid, is carried over before
     * the server copy is written.
     */
    private void processSearchContact(DuduContact contact) {
        if (contact != null) {
            // 保留本地已有的setting
            DuduContact localContact = contactCacheManager.getDuduContact(contact.getDuduUid());
            if (localContact != null) {
                contact.setSetting(localContact.getSetting());
            }

            //更新联系人信息
            dbHandler.updateDuduContact(contact);
        }

        updateSearchContactResult(contact);
    }

    @AfterTextChange(R.id.et_friend_search)
    void onTextIdChanged(Editable editable) {
        String str = editable.toString();

        if (TextUtils.isEmpty(str)) {
            mViewContactSearch.setEnabled(false);
            btnSearchLayout.setEnabled(false);
        } else {
            enableSearchButton(str.trim());
        }
    }

    private void enableSearchButton(String id) {
        if (id.length() >= 1) {
            mViewContactSearch.setEnabled(true);
            btnSearchLayout.setEnabled(true);
        } else {
            mViewContactSearch.setEnabled(false);
            btnSearchLayout.setEnabled(false);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because Android requires it when an activity is started from a
     * non-Activity context.
     */
    @UiThread
    void updateSearchGroupResult(DuduGroup group) {
        GroupInfoActivity_.intent(getContext())
                .extra("group", group)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .start();
    }

    /**
     * After the contact page is shown, the text is cleared and performSearchClick toggles the
     * panel, which hides it when it is open.
     */
    @UiThread
    void updateSearchContactResult(DuduContact contact) {
        contactInfoUtils.showContactPage(contact);
        etFriendSearch.getEditableText().clear();

        performSearchClick();
    }

    /**
     * Showing rotates the button to 0 degrees and fades its text from
     * col_message_pannel_video_record to bg_response_hangup; hiding rotates it to 45 degrees and
     * runs the colours the other way.
     */
    private void playAnimation(boolean isShowSearch) {
        btnAddSearch.animate().rotation(isShowSearch ? 0 : 45);
        int startColor = isShowSearch ? app.getColorInt(R.color.col_message_pannel_video_record) : app.getColorInt(R.color.bg_response_hangup);
        int endColor = isShowSearch ? app.getColorInt(R.color.bg_response_hangup) : app.getColorInt(R.color.col_message_pannel_video_record);

        // ValueAnimator.ofArgb exists only from API 21. Older versions skip the fade and set the
        // end colour when the rotation animation starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ValueAnimator valueAnimation = ValueAnimator.ofArgb(startColor, endColor);
            valueAnimation.setDuration(300); // milliseconds
            valueAnimation.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                btnAddSearch.setTextColor(value);
            });
            valueAnimation.start();
        } else {
            btnAddSearch.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    btnAddSearch.setTextColor(endColor);
                }
            });
        }
    }
}
