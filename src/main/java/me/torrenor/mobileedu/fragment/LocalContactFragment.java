/*
 * Lists the phone's contacts grouped under letter headers, lets the user filter them by name or
 * pinyin, jump to a letter with the slide bar, open a single chat with a tapped contact, or text
 * an invite to the checked numbers. Loading starts in afterViews through the contacts actions
 * bean. The reply arrives in getDuduContactWithGroupResp, which fills localContactsWithGroup,
 * binds it to the adapter and marks the used index letters. Searches read that shared list on a
 * background task and bind only the matching contacts. For sharing, shareNumbers must be set by
 * next or sendInviteMsg before responseOfShareContent reads it to send the SMS.
 */
package me.torrenor.mobileedu.fragment;

import android.content.ActivityNotFoundException;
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
import java.util.List;
import java.util.WeakHashMap;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.adapter.LocalContactAdapter;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.fragment.events.IActivityCloseEvent;
import me.torrenor.mobileedu.listener.NextStep;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.views.SlideBarBaseView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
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
 * 邀请好友--从手机通讯录邀请(页面)
 *
 */
@EFragment(R.layout.fragment_local_contact)
public class LocalContactFragment extends BaseFragment implements NextStep {

    /**
     * Called right after the chat activity is started, so the host activity closes behind it.
     */
    @ContextEvent
    IActivityCloseEvent activityCloseEvent;

    @App
    MainApp app;

    /**
     * Filled from the "is_check" argument and passed to the adapter in afterViews.
     */
    @FragmentArg("is_check")
    boolean isFromShare;

    /**
     * Used only by sendInviteMsg as the third argument of getShareContent; next passes 1 there
     * instead.
     */
    @FragmentArg("game_id")
    int gameId;

    @ViewById(R.id.edit_search)
    EditText mViewSerach;

    @ViewById(R.id.lst_invite_friend)
    ListView lstInviteFriend;

    @ViewById(R.id.txt_empty)
    TextView txtEmpty;

    @ViewById(R.id.slide_bar_base_view_local_contact)
    SlideBarBaseView mSlideBar;

    // 搜索 控制是否为输入状态
    @ViewById(R.id.search_enable)
    ImageView mSearchEnableIcon;
    @ViewById(R.id.search_disable)
    RelativeLayout mSearchDisableIcon;

    // 显示当前控制索引
    @ViewById(R.id.list_position)
    TextView txtListPostionHint;

    @Pref
    UserInfoSP_ userInfoSp;

    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    @Bean
    LocalContactAdapter mAdapter;

    @Bean(ContactsActions.class)
    IContactsActions mContactActions;


    /**
     * Maps an index letter to its list position. It is cleared on every bind, because a position
     * found in the full list is wrong in a search result and the reverse.
     */
    private WeakHashMap<String, Integer> positionsCache;//每个位置的缓存
    /**
     * Full result of the last load, mixing LetterHeader rows and LocalContact rows. Its own
     * monitor guards it, since the background search reads it while a load reply can refill it.
     */
    private List<Object> localContactsWithGroup = new ArrayList<Object>();
    /**
     * Holds the numbers from the last next or sendInviteMsg call; responseOfShareContent texts
     * every number in it.
     */
    private List<String> shareNumbers; // 可以分享的电话
    /**
     * Search results hold LocalContact rows only, no headers. Each search replaces the list with a
     * new one instead of clearing it.
     */
    private List<Object> searchWithoutGroup = new ArrayList<Object>();
    // 标记  数据是否需要从新刷新
    private boolean needRefresh = false;
    // 标记 当前是否正在加载数据
    private boolean loadingData = false;

    @AfterViews
    void afterViews() {
        // The adapter is initialised before it is attached to the list.
        mAdapter.init();
        lstInviteFriend.setAdapter(mAdapter);
        mAdapter.setFromShare(isFromShare);
        // The progress dialog opened here is closed by the load reply, or by
        // bindTheListAndAdapter.
        loadLocalContactsStart();
        loadLocalContactsData();

        // The cache is created only after the load request has been sent, so bindTheListAndAdapter
        // checks it for null.
        positionsCache = new WeakHashMap<>();
        mSlideBar.setTextColor(getResources().getColor(R.color.txt_title),
                getResources().getColor(R.color.col_next_disable));
        mSlideBar.setIndexs(SlideBarBaseView.SPECIAL_CHAR_INDEX);
        mSlideBar.setFlipListener(new SlideBarFlipListener());

        // A focused search box shows the enabled icon and hides the disabled one; losing focus
        // swaps them back.
        mViewSerach.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSearchEnableIcon.setVisibility(View.VISIBLE);
                    mSearchDisableIcon.setVisibility(View.GONE);
                } else {
                    mSearchEnableIcon.setVisibility(View.GONE);
                    mSearchDisableIcon.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void next() {
        // 将分享的信息发送给选中的联系人
        shareNumbers = mAdapter.getSelectedPhones(true);
        // When Utils.isNull reports no numbers, a toast asks for at least one and no request is
        // sent.
        if (Utils.isNull(shareNumbers)) {
            app.toast(R.string.need_at_least_one);
        } else {
            dialogHandle.showProgressDialog(getActivity(), getString(R.string.tip_dialog_loading));
            // Numbers are joined with a trailing comma each, so "111" and "222" give "111,222,".
            StringBuilder sb = new StringBuilder();
            for (String str : shareNumbers) {
                sb.append(str).append(",");
            }
            mContactActions.getShareContent(0, sb.toString(), Integer.parseInt("1"));
        }
    }

    /**
     * Taps on LetterHeader rows do nothing. A LocalContact tap asks the actions bean to build a
     * contact, and the reply comes back through createDuduContactResp.
     */
    @ItemClick(R.id.lst_invite_friend)
    void itemClick(int position) {
        Object obj = mAdapter.getItem(position);
        if ((obj instanceof LocalContact)) {
            // 首先围绕这个本地联系人 来创建一个 DDC 联系人
            mContactActions.createDuduContact((LocalContact) obj);
        }
    }

    /**
     * Passes the chat type, the contact's uid, the contact itself and a from-local-list flag to
     * MainActivity_, then closes the current activity.
     */
    @ViewInterfaceMethod
    public void createDuduContactResp(DuduContact contact) {
        // 正常返回之后直接跳转到会话界面
        Intent i = new Intent(getContext(), MainActivity_.class);
        i.putExtra("chat_type", "single_chat");
        i.putExtra("from", contact.getDuduUid());
        i.putExtra("from_entity", contact);
        i.putExtra("from_local_list", true);
        startActivity(i);
        activityCloseEvent.onActivityFinishEvent();
    }

    /**
     * 发送邀请
     */
    public void sendInviteMsg() {
        // Only the first checked number and gameId go into the share request, but the SMS in
        // responseOfShareContent still goes to every number in shareNumbers.
        dialogHandle.showProgressDialog(getActivity(), getString(R.string.tip_dialog_loading));
        shareNumbers = mAdapter.getSelectedPhones(true);
        // 将分享的信息发送给选中的联系人
        mContactActions.getShareContent(0, shareNumbers.get(0), gameId);
    }

    /**
     * 获取分享内容，并将信息送出
     *
     * @param shareDesc
     * @param shareClickUrl
     * @param shareImgUrl
     */
    @UiThread
    @ViewInterfaceMethod
    public void responseOfShareContent(int status, String shareDesc, String
            shareClickUrl, String shareImgUrl) {

        // The progress dialog is closed before either outcome.
        dialogHandle.closeProgressDialog();
        // Any status other than 2000 shows a failure toast and sends nothing.
        if (status != 2000) {
            app.toast(R.string.auth_code_send_fail);
        } else {
            // The SMS text is the description, a space, then the click URL.
            String info = shareDesc + " " + shareClickUrl;
            try {
                Utils.sendSms(getActivity(), shareNumbers, info);
            } catch (ActivityNotFoundException e) {
                app.toast(R.string.no_message_app_invite_friend_activity);
            }
        }
    }

    /**
     * The local receiver is active only between onResume and onPause. While a load is running the
     * refresh is put off by setting needRefresh, and onSearch checks that flag when the search box
     * is cleared.
     */
    @Receiver(actions = "me.torrenor.mobilecg_local_contact_refresh", local = true,
            registerAt = Receiver.RegisterAt.OnResumeOnPause)
    void localContactsReceiver(Intent intent) {
        if (!loadingData) {
            loadLocalContactsData();
        } else {
            needRefresh = true;
        }
    }

    void loadLocalContactsData() {
        mContactActions.loadAllLocalContactWithGroup();
    }

    @UiThread
    void showEmptyLayout(boolean isVisiable) {
        txtEmpty.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }

    /**
     * loadingData goes back to false on every response, so later refresh broadcasts can reload.
     */
    @UiThread
    @ViewInterfaceMethod
    public void getDuduContactWithGroupResp(Object[] datas) {
        // Closes the dialog opened by loadLocalContactsStart.
        dialogHandle.closeProgressDialog();
        loadingData = false;
        // A null or empty reply clears the cached list and shows the empty view, but leaves the
        // slide bar letters unchanged.
        if (datas == null || datas.length == 0) {
            synchronized (localContactsWithGroup) {
                localContactsWithGroup.clear();
            }
            bindTheListAndAdapter(localContactsWithGroup);
            showEmptyLayout(true);
        } else {
            // The list is refilled in place rather than replaced, so the object other threads lock
            // on stays the same.
            synchronized (localContactsWithGroup) {
                localContactsWithGroup.clear();
                for (Object data : datas) {
                    localContactsWithGroup.add(data);
                }
            }
            bindTheListAndAdapter(localContactsWithGroup);
            loadingData = false;
            changeIndexLetters(localContactsWithGroup);
        }
    }

    /**
     * Collects the letters of the LetterHeader rows in list order, so [header A, contact, header
     * C] gives [A, C], and marks only those as used on the slide bar.
     */
    @UiThread
    void changeIndexLetters(List<Object> datas) {
        if (datas != null) {
            List<String> letters = new ArrayList<>();
            for (Object object : datas) {
                if (object instanceof LetterHeader) {
                    letters.add(((LetterHeader) object).getLetter());
                }
            }

            mSlideBar.setUsedIndexs(letters);
        }
    }

    // 显示加载进度
    private void loadLocalContactsStart() {
        dialogHandle.showProgressDialog(getActivity(), R.string.tip_dialog_waiting);
    }

    /**
     * Also called from the background search, so the subclass posts it to the main thread. The
     * empty view is shown when the list has no rows.
     */
    @UiThread
    void bindTheListAndAdapter(List<Object> cacheWithGroup) {
        dialogHandle.closeProgressDialog();
        if (positionsCache != null) {
            positionsCache.clear();
        }
        if (cacheWithGroup.size() < 1) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        mAdapter.setData(cacheWithGroup);
    }

    @AfterTextChange(R.id.edit_search)
    void onSearch(Editable editable, TextView view) {
        // Surrounding spaces are trimmed, so "  " counts as an empty search.
        final String inputSearch = editable.toString().trim();
        // Cancels any queued or running search, so a result for an older keyword is not bound
        // after the newer one.
        BackgroundExecutor.cancelAll("searchTask", true);

        if (TextUtils.isEmpty(inputSearch)) {
            // 外部变更了数据，并且 外部没有事件正执行  则重新调取获取数据的 api
            if (needRefresh && !loadingData) {
                loadLocalContactsData();
            } else {
                synchronized (localContactsWithGroup) {
                    bindTheListAndAdapter(localContactsWithGroup);
                }
            }
        } else {
            doSearch(inputSearch);
        }
    }

    /**
     * A contact matches when first name, last name and pinyin, joined together, contain the key
     * ignoring case. For example, the key "ZH" matches pinyin "zhangsan". Header rows are dropped
     * from the result.
     */
    @Background(id = "searchTask", serial = "searchTask")
    void doSearch(String key) {
        searchWithoutGroup = new ArrayList<Object>();
        synchronized (localContactsWithGroup) {
            for (Object object : localContactsWithGroup) {
                if (object instanceof LocalContact) {
                    LocalContact lc = (LocalContact) object;
                    String name = lc.getFirstName() + lc.getLastName() + lc.getPinyin();
                    if (name.toLowerCase().contains(key.toLowerCase())) {
                        searchWithoutGroup.add(lc);
                    }
                }
            }
        }
        synchronized (this) {
            bindTheListAndAdapter(searchWithoutGroup);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard left open by the search box.
        Utils.autoCloseKeyboard(getActivity(), mViewSerach);
    }


    /**
     * Shows the touched letter as a hint and scrolls the list to that letter's first row. A lookup
     * result is cached until the next bind. When findIndexOf returns -1 the list does not move and
     * nothing is cached.
     */
    class SlideBarFlipListener implements SlideBarBaseView.onSlideBarBaseViewFlipListener {
        @Override
        public void onFlip(int index, String mChar) {
            txtListPostionHint.setVisibility(View.VISIBLE); // 设置其可见
            txtListPostionHint.setText(mChar);

            // 是否缓存了此位置
            Integer position = positionsCache.get(mChar);
            if (position != null) {
                lstInviteFriend.setSelection(position);
            } else {
                if (mAdapter.getData() != null) {
                    position = mAdapter.findIndexOf(mChar); // 查询索引正值
                    if (position != -1) {
                        positionsCache.put(mChar, position);
                        lstInviteFriend.setSelection(position);
                    }
                }
            }
        }

        @Override
        public void onFlipUp() {
            // The letter hint stays visible only while the finger is on the bar.
            txtListPostionHint.setVisibility(View.GONE); // 隐藏
        }
    }
}
