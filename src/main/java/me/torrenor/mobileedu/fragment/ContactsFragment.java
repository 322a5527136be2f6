/*
 * Shows the user's contacts as a list grouped under letter headers, with a side index bar and a
 * search box. afterViews sets up the adapter, shows a progress dialog and asks contactActions to
 * load the grouped contacts. getDuduContactWithGroupResp copies a load result into
 * localContactsWithGroup, binds it and marks which index letters are used. Search filters that
 * same list on a background task, and an empty keyword rebinds the full list. In check mode, item
 * taps toggle membership in selectedContacts and drive the host's next button; otherwise a tap
 * opens MainActivity_ for the contact's uid.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.adapter.ContactListAdapter;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.fragment.events.IActivityNext;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.model.SerializableContactsArray;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.CallUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.ICallUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.views.SlideBarBaseView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

/**
 * 通讯录列表，包含增加好友和通讯录
 */
@EFragment(R.layout.fragment_contacts)
public class ContactsFragment extends BaseFragment
                              implements ContactListAdapter.ContactClickListener {

    /**
     * The list may carry header views, so click positions are reduced by getHeaderViewsCount
     * before they index the adapter.
     */
    @ViewById(R.id.lstContcts)
    ListView mListContacts;

    /** 搜索栏 */
    @ViewById(R.id.edit_search)
    EditText mViewSerach;

    @ViewById(R.id.slideBarBaseViewContacts)
    SlideBarBaseView mSlideBar;

    @ViewById(R.id.search_disable)
    RelativeLayout mSearchDisableIcon;

    @ViewById(R.id.search_enable)
    ImageView mSearchEnableIcon;

    @ViewById(R.id.list_position)
    TextView mTxtListPostionHint;

    @ViewById(R.id.txt_empty)
    TextView mTextViewEmptyContact;

    /**
     * When true, taps toggle selection instead of opening a conversation, and the host's next
     * button follows the selection.
     */
    @FragmentArg("is_check")
    boolean isCheck = false;
    @FragmentArg("is_main_list")
    boolean isMainList = false;
    /**
     * Defaults to true and is passed unchanged to every load request.
     */
    @FragmentArg("is_exclude_secretary")
    boolean isExcludeSecretary = true;

    /**
     * Only matters in check mode, where it keeps the next button enabled however many contacts are
     * selected.
     */
    @FragmentArg("not_need_select_contact")
    boolean notNeedSelectContact = false;

    private Context context;

    @Bean
    ContactListAdapter mContactsAdapter;

    @Bean(ContactsActions.class)
    IContactsActions contactActions;

    /** 位置缓存 */
    private WeakHashMap<String, Integer> positionsCache = new WeakHashMap<String, Integer>();

    /**
     * Full loaded list, mixing LetterHeader and DuduContact items; it also serves as the lock
     * shared by the response handler, the empty-keyword rebind and the background search.
     */
    List<Object> localContactsWithGroup = new ArrayList<>();
    /**
     * Holds only DuduContact matches, with no headers; doSearch replaces it with a new list each
     * time instead of clearing it.
     */
    List<Object> searchWithoutGroup = new ArrayList<>();

    /**
     * Contacts the user has ticked; passed into each load request and returned as this same list
     * by getSelectedContacts.
     */
    private List<DuduContact> selectedContacts = new ArrayList<DuduContact>();

    @Bean(AnimUtils.class)
    IAnimUtils mAnim;

    @Bean(DialogHandle.class)
    IDialogHandle mDialogHandle;

    @Pref
    UserInfoSP_ userInfoSp;

    @Bean(CallUtils.class)
    ICallUtils mCallUtils;

    @App
    MainApp mApp;

    /**
     * Filled once in afterViews from the duduContacts argument and passed into each load request.
     */
    private final List<DuduContact> unSelectableContacts = new ArrayList<DuduContact>();

    /**
     * Optional; when present, its array seeds unSelectableContacts.
     */
    @FragmentArg("dudu_contacts")
    SerializableContactsArray duduContacts;

    @AfterViews
    void afterViews() {
        // The order matters: the adapter is initialised before it is attached, the progress dialog
        // is shown before the load starts, and unSelectableContacts is filled before it is passed
        // to the load.
        context = getActivity();
        mContactsAdapter.init(isCheck, isMainList);
        mListContacts.setAdapter(mContactsAdapter);
        mContactsAdapter.setContactClickListener(this);

        loadLocalContactsStart();

        if (duduContacts != null) {
            DuduContact[] contactsAlreadySelected = duduContacts.getContactsArray();
            if (contactsAlreadySelected != null) {
                unSelectableContacts.addAll(Arrays.asList(contactsAlreadySelected));
            }
        }
        contactActions.loadDuduContactsWithGroup(selectedContacts, unSelectableContacts, isExcludeSecretary);

        // Starts with an empty letter-to-position cache; bindTheListAndAdapter also clears it on
        // every rebind because positions change.
        positionsCache = new WeakHashMap<String, Integer>();

        mSlideBar.setTextColor(getResources().getColor(
                R.color.txt_title),
                getResources().getColor(R.color.col_next_disable));
        mSlideBar.setIndexs(SlideBarBaseView.SPECIAL_CHAR_INDEX);
        mSlideBar.setFlipListener(new SlideBarFlipListener());
        mViewSerach.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                onSearchFocusChange(view, b);
            }
        });
        // Sets the starting state: with nothing selected yet, check mode disables the next button
        // unless notNeedSelectContact is set.
        enableNextButton();
    }

    /**
     * Shows the disabled icon only when the box has lost focus and is empty; any other mix of
     * focus and text shows the enabled icon.
     */
    final void onSearchFocusChange(View v,boolean hasFocus){
        if(!hasFocus && TextUtils.isEmpty(mViewSerach.getText().toString())){
            mSearchEnableIcon.setVisibility(View.GONE);
            mSearchDisableIcon.setVisibility(View.VISIBLE);
        } else{
            mSearchEnableIcon.setVisibility(View.VISIBLE);
            mSearchDisableIcon.setVisibility(View.GONE);
        }
    }

    @ItemClick(R.id.lstContcts)
    void contactListItemClick(final int position, final View view) {
        // Example: with one header view, list position 3 becomes adapter index 2.
        final int realPosition = position - mListContacts.getHeaderViewsCount();
        if(isCheck){
        processSharedContacts(view,realPosition);
            enableNextButton();
        }else if(!Utils.isFastDoubleClick()){
        processNormalContacts(realPosition);
        }
    }

    /**
     * Does nothing outside check mode.
     */
    private void enableNextButton(){
        if(isCheck){
            if(notNeedSelectContact){
                nextButtonEvent.onNextBtnEnable(true);
            }else{
        nextButtonEvent.onNextBtnEnable(selectedContacts.size() > 0);
    }
    }
    }

    /**
     * Letter headers and contacts whose uid fails Utils.isNull are ignored; otherwise the uid is
     * sent as the "from" extra.
     */
    private void processNormalContacts(final int position) {
        Object itemValue = mContactsAdapter.getItem(position);
        if (!(itemValue instanceof DuduContact)) {
            return;
        }
        DuduContact contact = (DuduContact) itemValue;
        String uid = contact.getDuduUid();
        if (!Utils.isNull(uid)) {
            Intent intent = new Intent(context, MainActivity_.class);
            intent.putExtra("from", uid);
            startActivity(intent);
        }
    }

    /**
     * Toggling relies on DuduContact equality for contains and remove, and the adapter is told to
     * redraw the tapped row's selection state.
     */
    private void processSharedContacts(final View view, final int position) {
        Object itemValue = mContactsAdapter.getItem(position);
        if (itemValue instanceof DuduContact) {
            DuduContact c = (DuduContact) itemValue;
            // 状态2的联系人不可切换选中
            if (c.getSelectStatus() != 2) {
                if (selectedContacts.contains(c)) {
                    selectedContacts.remove(c);
                    mContactsAdapter.performContactSelect(view, position, false);
                } else {
                    selectedContacts.add(c);
                    mContactsAdapter.performContactSelect(view, position, true);
                }
            }
        }
    }

    @Receiver(local = true, actions = {"me.torrenor.mobilecg_contact_refresh_all"})
    void localContactsReceiver(Intent intent) {
        // A refresh broadcast that arrives while a response is being applied is dropped rather
        // than queued.
        if (!loadingData) {
            contactActions.loadDuduContactsWithGroup(selectedContacts, unSelectableContacts, isExcludeSecretary);
        }
    }

    private boolean loadingData = false;

    @UiThread
    @ViewInterfaceMethod
    public void getDuduContactWithGroupResp(final Object[] contactsWithGroup) {
        // Runs on the UI thread and closes the progress dialog before rebinding.
        mDialogHandle.closeProgressDialog();

        synchronized (localContactsWithGroup) {
        localContactsWithGroup.clear();
        // A null or empty result binds a fresh empty list so the empty text shows; the slide bar
        // letters are left unchanged in that case.
        if (contactsWithGroup == null || contactsWithGroup.length == 0) {
            bindTheListAndAdapter(new ArrayList<>());
        } else {
            loadingData = true;
            for (Object item : contactsWithGroup) {
                localContactsWithGroup.add(item);
            }
            // The adapter receives the same list object held in localContactsWithGroup, not a
            // copy.
            bindTheListAndAdapter(localContactsWithGroup);
            changeIndexLetters(localContactsWithGroup);
            loadingData = false;
        }
        }
    }

    /**
     * Collects the letter of each LetterHeader in list order; for example [header A, contact,
     * header C] gives [A, C]. A null list leaves the slide bar untouched.
     */
    private void changeIndexLetters(final List<Object> datas) {
        if (datas != null) {
            List<String> usedIndexList = new ArrayList<>();
            for (Object value : datas) {
                if (value instanceof LetterHeader) {
                    usedIndexList.add(((LetterHeader) value).getLetter());
                }
            }
            mSlideBar.setUsedIndexs(usedIndexList);
        }
    }

    /**
     * 加载本地联系人
     */
    private void loadLocalContactsStart() {
        // The dialog is closed again by getDuduContactWithGroupResp or bindTheListAndAdapter.
        mDialogHandle.showProgressDialog(getActivity(), R.string.tip_dialog_waiting);
    }

    @UiThread
    void bindTheListAndAdapter(List<Object> cacheWithGroup) {
        // Shows the empty text for a zero-size list and clears the position cache because indexes
        // from the previous list no longer apply.
        mDialogHandle.closeProgressDialog();
        if (cacheWithGroup.size() < 1) {
            mTextViewEmptyContact.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyContact.setVisibility(View.GONE);
        }
        positionsCache.clear();
        mContactsAdapter.setData(cacheWithGroup);
    }

    @UiThread
    void showEmptyLayout() {
        // Only reveals the empty text; it leaves the adapter data and list as they are.
        mTextViewEmptyContact.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索联系人
     */
    @AfterTextChange(R.id.edit_search)
    void onSearch(Editable s, TextView hello) {
        String keyword = s.toString();
        // Cancels any queued or running search, interrupting it, so results for an older keyword
        // aren't bound after a newer one.
        BackgroundExecutor.cancelAll("searchTask", true);
        //步骤：1.获取搜索结果
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword restores the full grouped list, headers included.
            synchronized (localContactsWithGroup) {
                    bindTheListAndAdapter(localContactsWithGroup);
            }
        } else {
            doSearch(keyword);
        }
    }

    /**
     * Runs on a background executor in the serial "searchTask" queue, so searches run one at a
     * time. A contact matches when its show name joined to its pinyin contains the keyword,
     * ignoring case; for example name "Li" plus pinyin "li" gives "lili", which matches "IL"
     * across the join.
     */
    @Background(id = "searchTask", serial = "searchTask")
    void doSearch(String keyword) {
        searchWithoutGroup = new ArrayList<>();//每次搜索用新的结果列表。
        synchronized (localContactsWithGroup) {//同步异步
            for (Object value : localContactsWithGroup) {
                if (value instanceof DuduContact) {
                    DuduContact contact = (DuduContact) value;
                    String stringBuffer = contact.getShowName()
                            + contact.getPinyin();
                    if (stringBuffer.toLowerCase().contains(keyword.toLowerCase())) {
                        searchWithoutGroup.add(value);
                    }
                }
            }
        }

        //步骤：2.显示数据
        synchronized (this) {
            // bindTheListAndAdapter is a @UiThread method, so the adapter update runs on the main
            // thread even though the search did not.
            bindTheListAndAdapter(searchWithoutGroup);
        }
    }

    @Click(R.id.relative_title_right)
    public void ClickAddContact() {
        // CLEAR_TOP is set on the intent, and mAnim starts the activity.
        Intent intent = new Intent(getActivity(), FindContactActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mAnim.openActivity(intent);
    }

    /**
     * Maps a touched index letter to a list position and caches it; findIndexOf returning -1,
     * meaning the letter is absent, leaves the list where it is and caches nothing.
     */
    class SlideBarFlipListener implements SlideBarBaseView.onSlideBarBaseViewFlipListener {

        @Override
        public void onFlip(int position, String valueChar) {
            mTxtListPostionHint.setVisibility(View.VISIBLE);
            mTxtListPostionHint.setText(valueChar);
            Integer index = positionsCache.get(valueChar);
            if (index != null) {
                mListContacts.setSelection(index);
            } else {
                List<Object> values = mContactsAdapter.getData();
                if (values != null) {
                    index = mContactsAdapter.findIndexOf(valueChar);
                    if (index != -1) {
                        positionsCache.put(valueChar, index);
                        mListContacts.setSelection(index);
                    }
                }
            }
        }

        @Override
        public void onFlipUp() {
            // Hides the letter overlay once the finger is lifted.
            mTxtListPostionHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void contactActionClick(int position, View view) {
        // Uses the same header-count adjustment as item clicks, and positions outside the
        // adapter's range are ignored.
        int realPosition = position - mListContacts.getHeaderViewsCount();
        if (realPosition < mContactsAdapter.getCount() && realPosition >= 0) {
            Object itemValue = mContactsAdapter.getItem(realPosition);
            if (itemValue instanceof DuduContact) {
                DuduContact c = (DuduContact) itemValue;
                // Opens the conversation for the contact's uid with comeFrom "call", combining
                // NEW_TASK with BROUGHT_TO_FRONT.
                MainActivity_.intent(this).from(c.getDuduUid()).comeFrom("call").flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).start();
            }
        }
    }

    /**
     * Host activity callback used by enableNextButton to turn the next button on or off.
     */
    @ContextEvent
    IActivityNext nextButtonEvent;

    /**
     * Returns the fragment's own list, so changes made by the caller alter the selection state.
     */
    public List<DuduContact> getSelectedContacts() {
        return selectedContacts;
    }
}
