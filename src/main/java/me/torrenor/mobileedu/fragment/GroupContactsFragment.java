/*
 * Shows the members of one group as a contact list, with optional letter headers and a side index
 * bar, and in check mode lets the user toggle members into a selection. Once views are injected,
 * afterViews sets up the adapter, shows a progress dialog and asks the group actions to load the
 * members. The reply arrives in getDuduGroupContactsAllResp on the UI thread, which builds the
 * sorted and indexed lists, copies them into snapshot lists and binds them. Typing in the search
 * box filters the headerless snapshot on a serial background task. Side bar flips jump to a
 * letter's position, which is cached until the next bind.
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
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.adapter.ContactListAdapter;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.interfaces.ShowName;
import me.torrenor.mobileedu.fragment.events.IActivityNext;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.model.SerializableContactsArray;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.CallUtils;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.ContactUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.TotalContactsComparator;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.ICallUtils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.IContactUtils;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fragment_contacts)
public class GroupContactsFragment extends BaseFragment implements
        ContactListAdapter.ContactClickListener {

    @App
    MainApp mApp;
    private static final char FIRST_LETTER = 'A';
    private static final char OTHER_CHAR = '#';
    @ViewById(R.id.lstContcts)
    ListView mListContacts;

    @ViewById(R.id.slideBarBaseViewContacts)
    SlideBarBaseView mSlideBar;

    @ViewById(R.id.list_position)
    TextView mTxtListPostionHint;

    @ViewById(R.id.edit_search)
    EditText mViewSerach;
    @ViewById(R.id.search_enable)
    ImageView mSearchEnableIcon;

    @ViewById(R.id.search_disable)
    RelativeLayout mSearchDisableIcon;

    @ViewById(R.id.txt_empty)
    TextView mTextViewEmptyContact;
    @Bean
    ContactListAdapter mContactsAdapter;
    @Bean(CallUtils.class)
    ICallUtils mCallUtils;
    @Bean(DialogHandle.class)
    IDialogHandle mDialogHandle;
    @Bean(AnimUtils.class)
    IAnimUtils mAnim;
    @Bean(ContactUtils.class)
    IContactUtils contactUtils;
    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @Pref
    UserInfoSP_ userInfoSp;
    /**
     * Although keyed "group_id", this carries the whole group object; afterViews dereferences it
     * at once, so it must be supplied.
     */
    @FragmentArg("group_id")
    DuduGroup duduGroup;
    /**
     * When true, item taps toggle selection and update the host's next button instead of opening a
     * contact page.
     */
    @FragmentArg("is_check")
    boolean isCheck = false;
    @FragmentArg("is_main_list")
    boolean isMainList = false;
    /**
     * Contacts already chosen elsewhere; group members with a matching uid are marked with select
     * status 2 when the list loads.
     */
    @FragmentArg("dudu_contacts")
    SerializableContactsArray duduContacts;
    /**
     * When true, the member whose uid equals the signed-in uid stored in userInfoSp is left out of
     * the list.
     */
    @FragmentArg("is_exclude_self")
    boolean isExcludeSelf = false;
    /**
     * When false, no letter headers are inserted and the side bar is hidden.
     */
    @FragmentArg("is_show_slide_bar")
    boolean isShowSlideBar = true;
    /**
     * Host activity callback, called only in check mode to enable or disable its next button.
     */
    @ContextEvent
    IActivityNext nextButtonEvent;

    private Context context;
    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;
    private NormalCallback loadedCallback;
    /**
     * Maps an index letter to its list position; filled lazily by onFlip and cleared on every bind
     * because positions change with new data.
     */
    private WeakHashMap<String, Integer> positionsCache = new WeakHashMap<>();
    /**
     * Contacts mixed with LetterHeader rows when the slide bar is on; this is the list bound after
     * a load.
     */
    List<Object> localContactsWithGroup = new ArrayList<>();
    /**
     * Snapshot of the list above, guarded by its own lock; an empty search keyword rebinds it.
     */
    List<Object> tmpLocalContactsWithGroup = new ArrayList<>();
    /**
     * Members sorted by TotalContactsComparator, with no header rows.
     */
    List<DuduContact> localContactsWithoutGroup = new ArrayList<>();
    /**
     * Snapshot of the sorted members, guarded by its own lock; doSearch filters it on the
     * background thread.
     */
    List<DuduContact> tmpLocalContactsWithoutGroup = new ArrayList<>();
    List<Object> searchWithGroup = new ArrayList<>();
    List<Object> searchWithoutGroup = new ArrayList<>();
    /**
     * Toggled in check mode and returned as the live list by getSelectedContacts.
     */
    private List<DuduContact> selectedContacts = new ArrayList<>();
    private boolean loadingData = false;

    @AfterViews
    void afterViews() {
        context = getActivity();
        mContactsAdapter.init(isCheck, isMainList);
        // Fires after the adapter is initialised but before it is attached to the list and before
        // any data is requested.
        if (loadedCallback != null) {
            loadedCallback.onCallback();
        }
        mContactsAdapter.setGroupCreator(duduGroup.getGroupCreator());
        mListContacts.setAdapter(mContactsAdapter);
        mContactsAdapter.setContactClickListener(this);
        // The progress dialog opened here is closed by the load response or by the next bind.
        loadLocalContactsStart();
        // The reply is delivered to getDuduGroupContactsAllResp.
        groupActions.loadGroupContacts(duduGroup.getGroupId(), 0);
        showSlideBar(isShowSlideBar);
        // The collapsed search placeholder shows only while the field is unfocused and empty; any
        // focus or typed text shows the active search icon.
        mViewSerach.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && TextUtils.isEmpty(mViewSerach.getText().toString())) {
                mSearchEnableIcon.setVisibility(View.GONE);
                mSearchDisableIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchEnableIcon.setVisibility(View.VISIBLE);
                mSearchDisableIcon.setVisibility(View.GONE);
            }
        });
        // With nothing selected yet, this reports false, so check mode starts with the next button
        // disabled.
        enableNextButton();
    }

    private void showSlideBar(boolean show) {
        if (show) {
            // Starts with an empty letter-to-position cache.
            positionsCache = new WeakHashMap<>();
            mSlideBar.setTextColor(getResources().getColor(R.color.txt_title),
                    getResources().getColor(R.color.col_next_disable));
            mSlideBar.setIndexs(SlideBarBaseView.SPECIAL_CHAR_INDEX);
            mSlideBar.setFlipListener(new SlideBarFlipListener());
        }else{
            mSlideBar.setVisibility(View.GONE);
        }
    }

    public void setLoadedCallback(NormalCallback loadedCallback) {
        this.loadedCallback = loadedCallback;
    }

    public void addHeaderView(View view) {
        mListContacts.addHeaderView(view);
    }

    @ItemClick(R.id.lstContcts)
    void contactListItemClick(int position, View view) {
        // Adapter indexes leave out views added through addHeaderView, so the header count is
        // subtracted; with one header, a tap at position 3 reaches item 2, and a tap on the header
        // gives -1, which both process methods reject.
        int index = position - mListContacts.getHeaderViewsCount();
        if (isCheck) {
            processSharedContacts(view, index);
            enableNextButton();
        } else {
            // Only opening a contact page is guarded against fast double taps; selection toggles
            // are not.
            if (!Utils.isFastDoubleClick()) {
                processNormalContacts(index);
            }
        }
    }

    private void enableNextButton(){
        if(isCheck){
            nextButtonEvent.onNextBtnEnable(selectedContacts.size() > 0);
        }
    }

    private void processNormalContacts(int position) {
        // Letter header rows and header views are ignored; only contact rows open a page.
        if (position < 0 || !(mContactsAdapter.getItem(position) instanceof DuduContact)) {
            return;
        }
        DuduContact contact = (DuduContact) mContactsAdapter.getItem(position);
        contact.setSource(14);
        contactInfoUtils.showContactPage(contact, duduGroup.getGroupId());
    }

    private void processSharedContacts(View view, int position) {
        if (position < 0 || !(mContactsAdapter.getItem(position) instanceof DuduContact)) {
            return;
        }
        DuduContact data = (DuduContact) mContactsAdapter.getItem(position);
        // contains and remove rely on DuduContact equality, so a second tap on the same row
        // deselects it.
        if (selectedContacts.contains(data)) {
            selectedContacts.remove(data);
            mContactsAdapter.performContactSelect(view,position,false);
        } else {
            selectedContacts.add(data);
            mContactsAdapter.performContactSelect(view,position,true);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    void getDuduGroupContactsAllResp(DuduGroupContact[] groupContacts, int contactsCount) {
        mDialogHandle.closeProgressDialog();
        loadingData = true;
        // Both lists are cleared first, so a reload replaces the members instead of appending
        // them; on a null array they stay empty and nothing is bound.
        localContactsWithGroup.clear();
        localContactsWithoutGroup.clear();
        if (groupContacts != null) {
            for (DuduGroupContact contact : groupContacts) {
                DuduContact tempDuduContact = contact.getContact();
                if (isExcludeSelf && tempDuduContact.getDuduUid().equals(userInfoSp.uid().get()))
                    continue;
                // A member whose uid matches any already-selected contact gets status 2; the inner
                // loop keeps scanning after a match.
                if (duduContacts != null) {
                    DuduContact[] contactsAlreadySelected = duduContacts.getContactsArray();
                    if (contactsAlreadySelected != null) {
                        for (DuduContact groupContact : contactsAlreadySelected) {
                            if (tempDuduContact.getDuduUid().equals(groupContact.getDuduUid())) {
                                tempDuduContact.setSelectStatus(2);
                            }
                        }
                    }
                }
                localContactsWithoutGroup.add(tempDuduContact);
                localContactsWithGroup.add(tempDuduContact);
            }
            // Only the headerless list is sorted; the header list starts in reply order and is
            // handed to addIndicator together with the sorted members as an array.
            Collections.sort(localContactsWithoutGroup, new TotalContactsComparator());
            if (isShowSlideBar) {
                contactUtils.addIndicator(localContactsWithGroup, localContactsWithoutGroup
                        .toArray(new ShowName[]{}));
                // Marks on the side bar the letters that received a header row.
                changeIndexLetters(localContactsWithGroup);
            }
            // The snapshots are replaced under their own locks so a running doSearch never reads a
            // half-filled list.
            synchronized (tmpLocalContactsWithoutGroup) {
                tmpLocalContactsWithoutGroup.clear();
                tmpLocalContactsWithoutGroup.addAll(localContactsWithoutGroup);
            }
            synchronized (tmpLocalContactsWithGroup) {
                tmpLocalContactsWithGroup.clear();
                tmpLocalContactsWithGroup.addAll(localContactsWithGroup);
            }
            // Binds the live header list, not its snapshot.
            bindTheListAndAdapter(localContactsWithGroup);
            loadingData = false;
        }
    }

    private void changeIndexLetters(List<Object> datas) {
        if (datas != null) {
            List<String> letters = new ArrayList<>();
            // Collects the header letters in list order; contact rows are skipped.
            for (Object data : datas) {
                if (data instanceof LetterHeader)
                    letters.add(((LetterHeader) data).getLetter());
            }
            mSlideBar.setUsedIndexs(letters);
        }
    }

    private void loadLocalContactsStart() {
        mDialogHandle.showProgressDialog(getActivity(), R.string.tip_dialog_waiting);
    }

    /**
     * Posted to the UI thread, so the background search can call it too.
     */
    @UiThread
    void bindTheListAndAdapter(List<Object> cacheWithGroup) {
        mDialogHandle.closeProgressDialog();
        if (cacheWithGroup.size() < 1) {
            mTextViewEmptyContact.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyContact.setVisibility(View.GONE);
        }
        // Cached letter positions point into the old data, so they are dropped before the new list
        // is set.
        positionsCache.clear();
        mContactsAdapter.setData(cacheWithGroup);
    }

    @AfterTextChange(R.id.edit_search)
    void onSearch(Editable text, TextView view) {
        String keyWord = text.toString();
        // Cancels any queued or running search, interrupting it, so only the newest keyword's
        // result gets bound.
        BackgroundExecutor.cancelAll("searchTask", true);
        // An empty keyword restores the full snapshot, letter headers included.
        if (TextUtils.isEmpty(keyWord)) {
            synchronized (tmpLocalContactsWithGroup) {
                bindTheListAndAdapter(tmpLocalContactsWithGroup);
            }
        } else {
            doSearch(keyWord);
        }
    }

    /**
     * Serial with id "searchTask", so searches run one at a time and onSearch can cancel them by
     * id.
     */
    @Background(id = "searchTask", serial = "searchTask")
    void doSearch(String keyWord) {
        // A fresh list each run, so a result already handed to the adapter is never changed in
        // place.
        searchWithoutGroup = new ArrayList<>();
        synchronized (tmpLocalContactsWithoutGroup) {
            for (DuduContact mContact : tmpLocalContactsWithoutGroup) {
                // Matching is case-insensitive over show name plus pinyin; a show name "Li Lei"
                // with pinyin "lilei" gives "Li Leililei", and the keyword "LEI" becomes "lei" and
                // matches.
                String content = mContact.getShowName() + mContact.getPinyin();
                if (content.toLowerCase().contains(keyWord.toLowerCase())) {
                    searchWithoutGroup.add(mContact);
                }
            }
        }
        synchronized (this) {
            // Search results are bound without letter headers.
            bindTheListAndAdapter(searchWithoutGroup);
        }
    }

    @Click(R.id.lay_btn_add_contact)
    public void ClickAddContact() {
        Intent intent = new Intent(getActivity(), FindContactActivity_.class);
        // CLEAR_TOP removes activities above an existing FindContactActivity_ instead of stacking
        // a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mAnim.openActivity(intent);
    }

    @Override
    public void contactActionClick(int position, View view) {
        // Subtracts header views as in item clicks, and also checks the upper bound, because this
        // callback comes from the adapter rather than the list.
        int index = position - mListContacts.getHeaderViewsCount();
        if (index < mContactsAdapter.getCount() && index >= 0) {
            Object item = mContactsAdapter.getItem(index);
            if (item instanceof DuduContact) {
                DuduContact contact = (DuduContact) item;
                // Hands the contact's uid to MainActivity_ with origin "call", bringing an
                // existing task to the front.
                MainActivity_.intent(this)
                        .from(contact.getDuduUid())
                        .comeFrom("call")
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).start();
            }
        }
    }

    class SlideBarFlipListener implements SlideBarBaseView.onSlideBarBaseViewFlipListener {
        @Override
        public void onFlip(int index, String mChar) {
            mTxtListPostionHint.setVisibility(View.VISIBLE);
            mTxtListPostionHint.setText(mChar);
            // A cached position is used directly; otherwise the adapter is searched once and the
            // hit is cached for later flips.
            Integer indexInList = positionsCache.get(mChar);
            if (indexInList != null) {
                mListContacts.setSelection(indexInList);
            } else {
                if (mContactsAdapter.getData() != null) {
                    indexInList = mContactsAdapter.findIndexOf(mChar);
                    // -1 means the letter has no row, so nothing is cached and the list does not
                    // scroll.
                    if (indexInList != -1) {
                        positionsCache.put(mChar, indexInList);
                        mListContacts.setSelection(indexInList);
                    }
                }
            }
        }

        @Override
        public void onFlipUp() {
            // The letter hint shows only while a finger is on the bar.
            mTxtListPostionHint.setVisibility(View.GONE);
        }
    }

    public void reload() {
        // Requests the members again without showing the progress dialog; the reply rebuilds every
        // list.
        groupActions.loadGroupContacts(duduGroup.getGroupId(), 0);
    }

    public List<DuduContact> getSelectedContacts() {
        return selectedContacts;
    }

}
