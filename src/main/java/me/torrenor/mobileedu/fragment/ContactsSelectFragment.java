/*
 * Shows the user's local contacts in a ListView, grouped under pinyin letter header rows, with up
 * to five recent conversation contacts stacked in a header view above the list. afterViews shows a
 * progress dialog and starts loadContacts on a background thread, which fetches the recent
 * contacts and then all contacts and hands both to UI-thread methods that build the header and the
 * grouped list. A local refresh broadcast repeats the full load. In check mode a tap toggles a
 * contact in selectedContacts and updates both its list row and its header item, and the host is
 * told the selected count through ISelectContactsNext; otherwise a tap opens MainActivity_ for
 * that contact's uid. Search text filters an unheaded copy of the list, and the slide bar jumps to
 * letter rows.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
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
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.adapter.ContactListAdapter;
import me.torrenor.mobileedu.adapter.item.ContactAdapterItem;
import me.torrenor.mobileedu.adapter.item.ContactAdapterItem_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.fragment.events.ISelectContactsNext;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.model.SerializableContactsArray;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.CallUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.TotalContactsComparator;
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
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fragment_contacts)
public class ContactsSelectFragment extends BaseFragment implements
        ContactListAdapter.ContactClickListener {
    /**
     * Letter headers are produced by stepping a char up from one below this value, so the first
     * letter header can be 'A'.
     */
    private static final char FIRST_LETTER = 'A';

    /**
     * Label of the single header placed before the first contact whose pinyin initial is not a
     * letter.
     */
    private static final char OTHER_CHAR = '#';

    private static final int MAX_RECENTLY_CONTACTS_COUNT = 5;
    @Bean
    ContactListAdapter mContactsAdapter;
    @ViewById(R.id.lstContcts)
    ListView mListContacts;
    @ViewById(R.id.slideBarBaseViewContacts)
    SlideBarBaseView mSlideBar;
    @ViewById(R.id.list_position)
    TextView mTxtListPostionHint;
    @ViewById(R.id.txt_empty)
    TextView mTextViewEmptyContact;

    @ContextEvent
    ISelectContactsNext nextButtonEvent;
    @Pref
    UserInfoSP_ userInfoSp;
    @Bean(DialogHandle.class)
    IDialogHandle mDialogHandle;
    @App
    MainApp mApp;
    @ViewById(R.id.rl_root)
    RelativeLayout rlRoot;
    @ViewById(R.id.layout_search_bar)
    RelativeLayout searchBarLayout;
    @Bean(AnimUtils.class)
    IAnimUtils animUtils;
    @Bean(CallUtils.class)
    ICallUtils mCallUtils;
    @Bean(AnimUtils.class)
    IAnimUtils mAnim;

    @Bean(ContactsActions.class)
    IContactsActions contactActions;
    /**
     * True puts the fragment in multi-select mode; false makes a tap open the chat screen.
     */
    @FragmentArg("is_check")
    boolean isCheck = true;
    @FragmentArg("is_main_list")
    boolean isMainList = false;
    @FragmentArg("is_exclude_secretary")
    boolean isExcludeSecretary = true;
    /**
     * Contacts already chosen by the caller; matching uids are marked with status 2 and cannot be
     * toggled.
     */
    @FragmentArg("dudu_contacts")
    SerializableContactsArray duduContacts;
    /**
     * Maps an index letter to its row index in the adapter data; bindTheListAndAdapter clears it
     * on every rebind because positions change.
     */
    private WeakHashMap<String, Integer> positionsCache = new WeakHashMap<String, Integer>();
    /**
     * Contacts with LetterHeader objects placed before each group; rebuilt by addIndicator.
     */
    List<Object> localContactsWithGroup = new ArrayList<Object>();
    /**
     * Copies of the last full load that search and an emptied search box read; access is wrapped
     * in synchronized blocks on the list itself.
     */
    List<Object> tmpLocalContactsWithGroup = new ArrayList<Object>();
    List<DuduContact> localContactsWithoutGroup = new ArrayList<DuduContact>();
    List<DuduContact> tmpLocalContactsWithoutGroup = new ArrayList<DuduContact>();
    List<Object> searchWithGroup = new ArrayList<Object>();
    List<Object> searchWithoutGroup = new ArrayList<Object>();
    /**
     * Same order as the children of contactHeadView, so header child i and recentlyContacts[i]
     * describe the same contact.
     */
    List<DuduContact> recentlyContacts = new ArrayList<DuduContact>();
    private List<DuduContact> selectedContacts = new ArrayList<>();
    private RelativeLayout contactHeadView;
    private Context context;
    /**
     * Set for the duration of getDuduContactsResp so a refresh broadcast does not start a second
     * rebuild.
     */
    private boolean loadingData = false;

    @AfterViews
    void afterViews() {
        rlRoot.setBackgroundResource(0);
        context = getActivity();

        searchBarLayout.setVisibility(View.GONE);
        // The adapter must be configured before rows are bound, so init runs ahead of any load.
        mContactsAdapter.init(isCheck, isMainList);
        mContactsAdapter.setContactClickListener(this);
        // The dialog is shown here and closed by getDuduContactsResp or bindTheListAndAdapter once
        // data arrives.
        loadLocalContactsStart();
        loadContacts();
        positionsCache = new WeakHashMap<String, Integer>();
        mSlideBar.setTextColor(getResources().getColor(
                        R.color.txt_title),
                getResources().getColor(
                        R.color.col_next_disable));
        mSlideBar.setIndexs(SlideBarBaseView.SPECIAL_CHAR_INDEX);
        mSlideBar.setFlipListener(new SlideBarFlipListener());
        // With nothing selected yet this reports a count of 0 to the host in check mode.
        enableNextButton();
    }

    @Background
    void loadContacts() {
        DuduContact[] recentContacts;
        recentContacts = contactActions.getRecentlyConversationContact(
                MAX_RECENTLY_CONTACTS_COUNT, false);

        // The header view has to exist before the main list is filled, because getDuduContactsResp
        // swaps in these same recent objects.
        getRecentlyContactsResp(recentContacts);

        DuduContact[] allContacts = contactActions.loadLocalDuduContacts();
        getDuduContactsResp(allContacts, recentContacts);
    }

    /**
     * The ListView position includes header views, so subtracting their count gives the adapter
     * index; a tap on the recent header gives a negative index.
     */
    @ItemClick(R.id.lstContcts)
    void contactListItemClick(int i, View view) {
        int index = i - mListContacts.getHeaderViewsCount();
        if (isCheck) {
            // 设置recenttly list状态
            processSharedContacts(view, index);
            enableNextButton();
        } else {
            // 防止快速点击打开两次聊天界面
            if (Utils.isFastDoubleClick())
                return;

            processNormalContacts(index);

        }

    }

    /**
     * Only check mode reports the count; the host uses it for the state of its next button.
     */
    private void enableNextButton() {
        if (isCheck) {
            nextButtonEvent.onContactsSelected(selectedContacts.size());
        }
    }

    /**
     * Ignores header rows (negative index) and LetterHeader items, so only a real contact row can
     * open a chat.
     */
    private void processNormalContacts(int i) {
        if (i < 0 || !(mContactsAdapter.getItem(i) instanceof DuduContact)) {
            return;
        }
        DuduContact contact = (DuduContact) mContactsAdapter.getItem(i);

        final String uid = contact.getDuduUid();
        // No activity is started when Utils.isNull reports the uid as missing.
        if (!Utils.isNull(uid)) {
            Intent intent = new Intent(context, MainActivity_.class);
            intent.putExtra("from", uid);
            startActivity(intent);
        }
    }

    @Receiver(actions = { "me.torrenor.mobilecg_contact_refresh_all" }, local = true)
    @Background
    void localContactsReceiver(Intent intent) {
        // A reload is triggered only when no rebuild is in progress. The recent contacts are
        // passed again, so list rows keep sharing their header items.
        if (!loadingData) {
            getDuduContactsResp(contactActions.loadLocalDuduContacts(),
                    recentlyContacts.toArray(new DuduContact[0]));
        }
    }

    /** 最近联系人 */
    @UiThread
    public void getRecentlyContactsResp(DuduContact[] mobileAndDuduContacts) {
        if (mobileAndDuduContacts != null) {
            recentlyContacts.clear();
            for (DuduContact contact : mobileAndDuduContacts) {
                recentlyContacts.add(contact);
            }
            // ListView on older platform versions accepts header views only before an adapter is
            // set, so the header is added before setAdapter.
            buildHeadView(mobileAndDuduContacts);
        }

        // The adapter is attached even when the recent array is null, so the list can still show
        // the later full load.
        mListContacts.setAdapter(mContactsAdapter);
    }

    /**
     * Builds one ContactAdapterItem per recent contact and stacks them vertically in a
     * RelativeLayout.
     */
    private void buildHeadView(DuduContact[] mobileAndDuduContacts) {
        // 构建head的view
        contactHeadView = new RelativeLayout(context);
        int i = 0;
        for (DuduContact contact : mobileAndDuduContacts) {
            ContactAdapterItem item = ContactAdapterItem_.build(context);
            // Ids start at 1 because RelativeLayout uses 0 to mean an unset rule anchor; the click
            // handler maps an id back to its index with id minus 1.
            item.setId(i + 1);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Each item after the first is placed BELOW the previous child, for example the third
            // item (id 3) goes under the child with id 2.
            if (i != 0) {
                lp.addRule(RelativeLayout.BELOW,
                        contactHeadView.getChildAt(i - 1).getId());
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            item.bind(contact, 0, true, isMainList, false, null);
            item.setLayoutParams(lp);
            item.setBackgroundResource(R.drawable.selector_btn_normal);

            contactHeadView.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof ContactAdapterItem) {
                        // Reads the contact from recentlyContacts by position, which matches
                        // because the header was built from the same array in the same order.
                        DuduContact contact = recentlyContacts
                                .get(v.getId() - 1);
                        changeContactStatus(contact);
                        activeProcessRecentContact((ContactAdapterItem) v,
                                v.getId() - 1);
                    }
                }
            });
            i++;
        }
        mListContacts.addHeaderView(contactHeadView);
    }

    /**
     * Filters, sorts and groups the loaded contacts, then stores copies for search and binds the
     * grouped list.
     */
    @UiThread
    public void getDuduContactsResp(DuduContact[] mobileAndDuduContacts,
                                    DuduContact[] recentContacts) // 联系人
    {
        mDialogHandle.closeProgressDialog();
        // Raised here and cleared after binding; localContactsReceiver checks it before reloading.
        loadingData = true;

        localContactsWithoutGroup.clear();
        if (mobileAndDuduContacts != null) {

            for (DuduContact contact : mobileAndDuduContacts) {

                // 去掉秘书
                if (isExcludeSecretary
                        && contact.getDuduUid().equals(
                        "88888888888888888888888888888888")) {
                    // 不将秘书传递到list中
                    continue;
                }

                // 替换相同记录的最近联系人
                if (recentContacts != null && recentContacts.length > 0) {
                    // Replaces a loaded contact with the equal recent object, so the header item
                    // and its list row share one object and its select status.
                    for (DuduContact recentContact : recentContacts) {
                        if (contact.equals(recentContact)) {
                            contact = recentContact;
                            break;
                        }
                    }
                }

                // Only contacts that pass isValidDuduFriend reach the list; the read-only marking
                // below is applied only to these.
                if (contact.isValidDuduFriend()) {
                    if (duduContacts != null) {
                        DuduContact[] contactsAlreadySelected = duduContacts
                                .getContactsArray();
                        if (contactsAlreadySelected != null) {
                            for (DuduContact groupContact : contactsAlreadySelected) {
                                if (contact.getDuduUid().equals(
                                        groupContact.getDuduUid())) {
                                    // 已选中的联系人只读
                                    contact.setSelectStatus(2);
                                }
                            }
                        }
                    }

                    localContactsWithoutGroup.add(contact);

                }
            }
            // addIndicator needs this order, since it only steps its current letter forward.
            Collections.sort(localContactsWithoutGroup,
                    new TotalContactsComparator());

            addIndicator(localContactsWithGroup, localContactsWithoutGroup);

            // Search and the empty-keyword path read the tmp lists, so they are replaced under the
            // same locks.
            synchronized (tmpLocalContactsWithoutGroup) {
                tmpLocalContactsWithoutGroup.clear();
                tmpLocalContactsWithoutGroup.addAll(localContactsWithoutGroup);
            }

            synchronized (tmpLocalContactsWithGroup) {
                tmpLocalContactsWithGroup.clear();
                tmpLocalContactsWithGroup.addAll(localContactsWithGroup);
            }

            bindTheListAndAdapter(localContactsWithGroup);
            loadingData = false;
            // Runs after binding so the slide bar lists only letters that have a header row.
            changeIndexLetters(localContactsWithGroup);
        }
    }

    /**
     * 根据数据中的字母分组头，设置索引栏上可用的字母。
     *
     * @param datas 带字母分组头的联系人列表
     */
    private void changeIndexLetters(List<Object> datas) {
        if (datas != null) {
            List<String> letters = new ArrayList<>();

            for (Object data : datas) {
                if (data instanceof LetterHeader) {
                    letters.add(((LetterHeader) data).getLetter());
                }
            }
            // Letters that have no LetterHeader in the data are left out of the used set.
            mSlideBar.setUsedIndexs(letters);
        }
    }

    /** start to loadLocalContact */
    private void loadLocalContactsStart() {
        mDialogHandle.showProgressDialog(getActivity(),
                R.string.tip_dialog_waiting);
    }

    /**
     * Fills cacheWithGroup with the sorted contacts and inserts a LetterHeader before the first
     * contact of each initial. Example: initials B, B, D step currChar from '@' to 'B' and add
     * header (1, "B"), leave the second B alone, then step through 'C' to 'D' and add header (2,
     * "D"). The first non-letter initial adds one "#" header, which does not increase count.
     */
    private void addIndicator(List<Object> cacheWithGroup,
                              List<DuduContact> cacheWithoutGroup) {
        // 清空之前的数据
        cacheWithGroup.clear();
        boolean flag = false;
        char currChar = (char) (FIRST_LETTER - 1);
        int count = 1;
        try {
            boolean hasPound = false;
            // Precondition: letter initials arrive in ascending order; a letter behind currChar
            // would make the while loop walk through the whole char range.
            for (DuduContact mContact : cacheWithoutGroup) {
                // Only the first char of the pinyin initial decides the group; an empty initial
                // throws, and the catch below keeps only the items added before it.
                char currLetter = mContact.getPinyinInitial().toCharArray()[0];
                if (Utils.isLetter(currLetter)) {
                    // Compares ignoring case, so a lowercase initial matches the uppercase
                    // currChar.
                    while (String.valueOf(currChar).compareToIgnoreCase(
                            Character.toString(currLetter)) != 0) {
                        currChar = (char) (currChar + 1);
                        flag = true;
                    }
                    // flag is true only when currChar moved, which means this contact starts a new
                    // letter group.
                    if (flag) {
                        LetterHeader letterHead = new LetterHeader(count,
                                String.valueOf(currChar));
                        cacheWithGroup.add(letterHead);
                        count += 1;
                    }
                } else {
                    if (!hasPound) {
                        hasPound = true;
                        LetterHeader letterHead = new LetterHeader(count,
                                String.valueOf(OTHER_CHAR));
                        cacheWithGroup.add(letterHead);
                    }
                }
                // Every contact is added once, after any header it opens.
                cacheWithGroup.add(mContact);
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("LocalContactAddIndicatorError : "
                    + e.getMessage());
        }
    }

    /**
     * Shared by the full load, search results and the emptied search; an empty list shows the
     * empty-contacts text instead.
     */
    @UiThread
    void bindTheListAndAdapter(List<Object> cacheWithGroup) {
        mDialogHandle.closeProgressDialog();
        int size = cacheWithGroup.size();

        Utils.debug("ContactsList bindTheListAndAdapter cacheWithGroup: "
                + cacheWithGroup.size());

        if (size < 1) {
            mTextViewEmptyContact.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyContact.setVisibility(View.GONE);
        }

        // Cached letter positions point into the old data, so they are dropped before new data is
        // set.
        positionsCache.clear();
        mContactsAdapter.setData(cacheWithGroup);
    }

    /**
     * Runs after each edit of the search field; the search bar is hidden in afterViews.
     */
    @AfterTextChange(R.id.txt_search_bar)
    void onSearch(Editable text, TextView view) {
        Utils.debug("ContactsList onSearch textchanged");
        String keyWord = text.toString();

        // An empty keyword also goes through doSearch, which puts the recent header back.
        doSearch(keyWord);
    }

    /**
     * Matches the keyword against show name plus pinyin, case-insensitive, so "zh" can match a
     * contact by its pinyin even when the shown name differs. Results carry no LetterHeader rows.
     */
    void searchContacts(String keyWord) {

        // A new list for every call, so the list previously given to the adapter is not changed.
        searchWithoutGroup = new ArrayList<Object>();

        Utils.debug("ContactsList searchContacts keyWord: " + keyWord
                + "  tmpLocalContactsWithoutGroup: "
                + tmpLocalContactsWithoutGroup.size());
        // Reads the tmp copy under its lock because getDuduContactsResp replaces it on reload.
        synchronized (tmpLocalContactsWithoutGroup) {
            for (DuduContact mContact : tmpLocalContactsWithoutGroup) {
                String str = mContact.getShowName() + mContact.getPinyin();
                if (str.toLowerCase().contains(keyWord.toLowerCase())) {
                    searchWithoutGroup.add(mContact);
                }
            }
        }
        synchronized (this) {
            Utils.debug("ContactsList searchContacts keyWord: " + keyWord
                    + "  searchWithoutGroup: " + searchWithoutGroup.size());

            bindTheListAndAdapter(searchWithoutGroup);
        }
    }

    /**
     * The recent header is removed before every search and added back only when the keyword is
     * empty, so the header appears only with the full list.
     */
    public void doSearch(String keyWord) {
        // Cancel all background tasks with the specified tag. You can specify
        // true if you want to force the interruption of running tasks by
        // calling interrupt() on the thread. It's recommended to test that the
        // thread is interrupted in your background task if you are enabling the
        // force interruption.
        BackgroundExecutor.cancelAll("searchTask", true);

        Utils.debug("ContactsList doSearch keyWord: " + keyWord);

        if (contactHeadView != null) {
            mListContacts.removeHeaderView(contactHeadView);
        }

        Utils.debug("ContactsList doSearch remove finish");
        // An empty keyword restores the full grouped list from the tmp copy instead of running a
        // filter.
        if (TextUtils.isEmpty(keyWord)) {
            synchronized (tmpLocalContactsWithGroup) {
                if (contactHeadView != null) {
                    mListContacts.addHeaderView(contactHeadView);
                }
                bindTheListAndAdapter(tmpLocalContactsWithGroup);
            }
        } else {
            Utils.debug("ContactsList doSearch searchContacts");
            searchContacts(keyWord);
        }
    }

    /**
     * CLEAR_TOP brings an existing FindContactActivity_ to the front instead of stacking another
     * one.
     */
    @Click(R.id.btn_add_contact)
    public void ClickAddContact() {
        Intent intent = new Intent(getActivity(), FindContactActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mAnim.openActivity(intent);
    }

    /**
     * Scrolls the list to the first row of the touched letter while showing that letter as a hint.
     */
    class SlideBarFlipListener implements
            SlideBarBaseView.onSlideBarBaseViewFlipListener {
        @Override
        public void onFlip(int index, String mChar) {
            mTxtListPostionHint.setVisibility(View.VISIBLE);
            mTxtListPostionHint.setText(mChar); // showList
            // A cached index avoids searching the adapter again for the same letter until the next
            // rebind.
            Integer indexInList = positionsCache.get(mChar);

            if (indexInList != null) {
                mListContacts.setSelection(indexInList);
            } else {
                if (mContactsAdapter.getData() != null) {
                    indexInList = mContactsAdapter.findIndexOf(mChar);
                    // -1 means the letter has no row, so nothing is cached and the list does not
                    // move.
                    if (indexInList != -1) {
                        positionsCache.put(mChar, indexInList);
                        mListContacts.setSelection(indexInList);
                    }
                }
            }
        }

        @Override
        public void onFlipUp() {
            mTxtListPostionHint.setVisibility(View.GONE);
        }

    }

    /**
     * Called by the adapter for a row's action control; the header count is subtracted the same
     * way as in contactListItemClick.
     */
    @Override
    public void contactActionClick(int i, View view) {
        int pos = i - mListContacts.getHeaderViewsCount();
        // Rejects header rows (negative pos) and positions past the shown list.
        if (pos < mContactsAdapter.getCount() && pos >= 0) {
            Object item = mContactsAdapter.getItem(pos);
            if (item instanceof DuduContact) {
                DuduContact contact = (DuduContact) item;
                MainActivity_.intent(this).from(contact.getDuduUid())
                        .comeFrom("call").flags(272629760)
                        .start();
            }
        }
    }

    /**
     * Returns the live list, so callers see later toggles.
     */
    public List<DuduContact> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Toggles the tapped contact, updates its row, and if the contact is also in the recent
     * header, refreshes that header item too.
     */
    private void processSharedContacts(View view, int i) {
        if (i < 0) {
            return;
        }
        Object obj = mContactsAdapter.getItem(i);

        if (obj instanceof DuduContact) {
            DuduContact data = (DuduContact) obj;
            changeContactStatus(data);
            // The row state comes from membership in selectedContacts after the toggle, so a
            // read-only contact (status 2) keeps its state.
            mContactsAdapter.performContactSelect(view, i,
                    selectedContacts.contains(data));
            int pos = findContactPositionFromRecent(data);
            if (pos != -1) {
                checkRecentContactStatus(pos);
            }
        }
    }

    // 状态：0 未选，1 已选，2 只读（不可更改）
    private void changeContactStatus(DuduContact data) {
        // Status 2 (read-only) is never toggled. Other contacts switch between status 1 with
        // membership in selectedContacts and status 0 without it.
        if (data.getSelectStatus() != 2) {
            if (selectedContacts.contains(data)) {
                data.setSelectStatus(0);
                selectedContacts.remove(data);
            } else {
                selectedContacts.add(data);
                data.setSelectStatus(1);
            }

        }
    }

    /**
     * Returns the index in the adapter data, where LetterHeader rows count too, of the first
     * contact with the same uid, or -1.
     */
    private int findContactPosition(DuduContact contact) {
        List<Object> allContacts = mContactsAdapter.getData();

        int i = 0;
        for (Object obj : allContacts) {
            if (obj instanceof DuduContact) {
                if (contact.getDuduUid().equals(((DuduContact) obj).getDuduUid())) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Matches by uid rather than equals, and returns the index into recentlyContacts or -1.
     */
    private int findContactPositionFromRecent(DuduContact targetContact) {

        int i = 0;
        for (DuduContact contact : recentlyContacts) {
            if (contact.getDuduUid().equals(targetContact.getDuduUid())) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Header child i belongs to recentlyContacts[i], because buildHeadView added them in the same
     * order.
     */
    private void checkRecentContactStatus(int i) {

        processRecentContactSelected(
                (ContactAdapterItem) contactHeadView.getChildAt(i), i);
    }

    /**
     * Switches the check icon to match membership in selectedContacts and plays the scale
     * animation on the action area.
     */
    private void processRecentContactSelected(ContactAdapterItem view, int i) {
        ImageView img = (ImageView) view
                .findViewById(R.id.contact_action_thumb);
        RelativeLayout out = (RelativeLayout) view
                .findViewById(R.id.contact_action_layout);
        DuduContact contact = recentlyContacts.get(i);
        if (selectedContacts.contains(contact)) {
            img.setBackgroundResource(R.drawable.ic_contact_select);
        } else {
            img.setBackgroundResource(R.drawable.ic_check_normal);
        }
        animUtils.scaleButton(out, null);
    }

    /**
     * Mirrors a header tap on the list row of the same contact.
     */
    private void processNormalContactSelected(int i) {
        DuduContact contact = recentlyContacts.get(i);
        int position = findContactPosition(contact);
        if (position >= 0) {
            // Looks up the child at the header count plus the data position; when the ListView has
            // no child there, the adapter is asked to update the contact instead.
            View contactView = mListContacts.getChildAt(mListContacts.getHeaderViewsCount() + position);
            if (contactView != null) {
                mContactsAdapter.performContactSelect(contactView, position,
                        selectedContacts.contains(contact));
            } else {
                mContactsAdapter.updateContact(contact);
            }
        }
    }

    /**
     * The header item is updated first, then the list row, then the new count is reported to the
     * host.
     */
    private void activeProcessRecentContact(ContactAdapterItem view, int i) {
        processRecentContactSelected(view, i);
        processNormalContactSelected(i);

        enableNextButton();
    }

}
