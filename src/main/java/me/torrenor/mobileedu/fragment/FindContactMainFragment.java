/*
 * Shows a contact-finding screen: a header offering Weibo and Facebook sign-in rows, above a paged
 * list of recommended contacts. afterViews builds the header, sets up the paging list and requests
 * the first page from contactsActions. Pages come back through recommandContactsResp, which
 * appends them to the adapter and moves the timestamp cursor used by the next request. A
 * successful sign-in from a header row flags the list for reload and asks for that platform's
 * contacts; thirdPartyContactsResp then restarts paging from timestamp 0. Local broadcasts either
 * start a new-contact fetch or update and redraw rows already in the adapter.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.adapter.RemoteContactsWithFromAdapter;
import me.torrenor.mobileedu.adapter.ThirdpartyMayknowAdapter;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.bean.ThirdpartyBean;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.fragment.events.IContactClickEvent;
import me.torrenor.mobileedu.fragment.events.IContactSearchEvent;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.FacebookActionHandler;
import me.torrenor.mobileedu.handler.ThirdPartyPlatformHandler;
import me.torrenor.mobileedu.listener.LoginCallback;
import me.torrenor.mobileedu.listener.RemoteContactslistItemListener;
import me.torrenor.mobileedu.sp.FacebookSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.WeiboSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.views.FindContactMainHeaderView;
import me.torrenor.mobileedu.views.FindContactMainHeaderView_;
import me.torrenor.mobileedu.views.XListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_findcontact_main)
public class FindContactMainFragment extends BaseFragment implements LoginCallback, RemoteContactsWithFromAdapter.AddFriendRequestListener {

    @App
    MainApp mApp;
    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @ViewById(R.id.lv_contacts)
    XListView mContanctslist;
    @Bean
    RemoteContactsWithFromAdapter adapter;
    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;
    @ContextEvent
    INewContactEvent newContactEvent;
    @ContextEvent
    IContactSearchEvent contactSearchEvent;
    @ContextEvent
    IContactClickEvent contactClickEvent;

    /**
     * Stays true until the first non-null page arrives; addContactsToList then clears the adapter
     * and attaches it, replacing the null adapter set in afterViews.
     */
    private boolean isFirstLoad = true;
    /**
     * When true, the next recommandContactsResp empties the adapter before appending. It starts
     * true, is set again by onSuccess, and is cleared once used or when a platform returns no
     * contacts.
     */
    private boolean needReloadList = true;
    /**
     * Each flag is true when the platform's app is installed but no unexpired token is stored,
     * meaning a sign-in row is offered.
     */
    private boolean isWeiboValid = false;
    private boolean isFacebookValid = false;
    /**
     * Blocks overlapping fetches from the list's pull callbacks. It is set before those fetches
     * and cleared in recommandContactsResp, which calls stopLoadMore only while it is set.
     */
    private boolean isLoading = false;

    @Bean
    ThirdpartyMayknowAdapter thirdpartyAdapter;
    @Bean
    ThirdPartyPlatformHandler platformHandler;
    @Pref
    UserInfoSP_ userInfoSP;
    @Pref
    WeiboSP_ weiboSp;
    @Pref
    FacebookSP_ facebookSP;
    @Bean
    FacebookActionHandler facebookHandler;

    /**
     * Rows for the header's sign-in list, filled once by showThirdpartyAuthButton.
     */
    private List<ThirdpartyBean> datas;
    /**
     * These hold whatever platformHandler.login returns, kept only when it has the expected type.
     */
    public SsoHandler ssoHandler = null;
    public CallbackManager callbackManager = null;

    /**
     * These views live inside the header built in afterViews, not in the fragment's own layout.
     */
    FindContactMainHeaderView findContactMainHeaderView;
    RelativeLayout thirdPartyLayout;
    View vThirdPartySplit;
    View vSplitAboveList;
    TextView mayKnowTitle;
    ListView listView;

    @AfterViews
    void afterViews() {

        datas = new ArrayList<>();

        // The header is added to lv_contacts, so every contact's list position is one more than
        // its adapter index.
        findContactMainHeaderView = FindContactMainHeaderView_.build(getContext());
        thirdPartyLayout = (RelativeLayout) findContactMainHeaderView.findViewById(R.id.third_party_layout);
        vThirdPartySplit = findContactMainHeaderView.findViewById(R.id.v_third_party_split);
        vSplitAboveList = findContactMainHeaderView.findViewById(R.id.v_split_above_list);
        mayKnowTitle = (TextView) findContactMainHeaderView.findViewById(R.id.tv_people_you_may_know);
        listView = (ListView) findContactMainHeaderView.findViewById(R.id.lv_third_party);
        // Sign-in rows sit in the header's own ListView, so they need a plain listener rather than
        // the @ItemClick on lv_contacts.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                thirdpartyListItemClick(position);
            }
        });

        adapter.setListener(contactActionListener);
        adapter.setContactType(ContactListType.MAY_FRIEND);
        adapter.setAddFriendRequestListener(this);
        mContanctslist.addHeaderView(findContactMainHeaderView);

        mContanctslist.hideHeadText();
        mContanctslist.setPullRefreshEnable(false);
        mContanctslist.setClickLoadMore(false);
        mContanctslist.setPullLoadEnable(true);
        // No adapter at first; the real one is attached when the first page of results arrives.
        mContanctslist.setAdapter(null, true);

        mContanctslist.removeInnerHeaderView();
        mContanctslist.setBottomGone();

        // Must run after the header views are looked up, because it fills the header list and
        // toggles their visibility.
        showThirdpartyAuthButton();
        mContanctslist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // onRefresh resets the cursor to 0 to fetch from the start; onLoadMore keeps the
                // cursor left by the last page.
                if (!isLoading) {
                    isLoading = true;
                    timestamp = 0;
                    getMayKnowFriends();
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    isLoading = true;
                    getMayKnowFriends();
                }
            }
        });

        // The first load starts at cursor 0 with isLoading false, so its response will not call
        // stopLoadMore.
        isFirstLoad = true;
        timestamp = 0;
        getMayKnowFriends();
    }

    /**
     * The title is recomputed here because its visibility depends on the sign-in row count.
     */
    private void showHideThirdParty(boolean show) {

        thirdPartyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        vThirdPartySplit.setVisibility(show ? View.VISIBLE : View.GONE);
        showHideMayKnowTitle();
    }

    /**
     * With a trimmed phone code of "86" the Weibo row comes first; with any other code the
     * Facebook row comes first. Type 12 marks the Weibo row and 13 the Facebook row, which
     * thirdpartyListItemClick branches on. If neither platform needs sign-in, the whole section is
     * hidden.
     */
    private void showThirdpartyAuthButton() {

        isWeiboValid = isShowWeiboButton();
        isFacebookValid = isShowFacebookButton();
        if (isWeiboValid || isFacebookValid) {
            if ("86".equals(userInfoSP.phoneCode().get().trim())) {
                if (isWeiboValid) {
                    datas.add(new ThirdpartyBean(12, R.drawable.ic_weibo, getString(R.string.weibo_friends), R.drawable.ic_action_modify_arrow));
                }
                if (isFacebookValid) {
                    datas.add(new ThirdpartyBean(13, R.drawable.ic_facebook, getString(R.string.facebook_friends), R.drawable.ic_action_modify_arrow));
                }

            } else {
                if (isFacebookValid) {
                    datas.add(new ThirdpartyBean(13, R.drawable.ic_facebook, getString(R.string.facebook_friends), R.drawable.ic_action_modify_arrow));
                }
                if (isWeiboValid) {
                    datas.add(new ThirdpartyBean(12, R.drawable.ic_weibo, getString(R.string.weibo_friends), R.drawable.ic_action_modify_arrow));
                }
            }
            //Add the third party login items to find contact
            thirdpartyAdapter.init();
            listView.setAdapter(thirdpartyAdapter);
            listView.setDividerHeight(0);
            thirdpartyAdapter.addAll(datas);
            showHideThirdParty(true);
        } else {
            showHideThirdParty(false);
        }

    }

    /**
     * For example, Weibo installed with a stored token whose expireTime has already passed gives
     * true, so the row is offered.
     */
    private boolean isShowWeiboButton() {
        boolean exist = Utils.isPackageExisted(getActivity(), "com.sina.weibo");
        return exist && !isWeiboTokenValid();
    }

    private boolean isShowFacebookButton() {
        boolean exist = Utils.isPackageExisted(getActivity(), "com.facebook.katana");
        return exist && !isFacebookTokenValid();
    }

    /**
     * A token counts only if it is non-empty and its expireTime, compared in milliseconds with
     * currentTimeMillis, has not passed.
     */
    private boolean isWeiboTokenValid() {
        return !TextUtils.isEmpty(weiboSp.token().get()) && weiboSp.expireTime().get() >= System.currentTimeMillis();
    }

    private boolean isFacebookTokenValid() {
        return !TextUtils.isEmpty(facebookSP.token().get()) && facebookSP.expireTime().get() >= System.currentTimeMillis();
    }

    /**
     * The title is hidden only when both the sign-in list and the contact list are empty.
     * INVISIBLE keeps its layout space, unlike GONE.
     */
    private void showHideMayKnowTitle() {
        boolean show = true;
        if (thirdpartyAdapter.getCount() == 0 && adapter.getCount() == 0) {
            show = false;
        }
        mayKnowTitle.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Paging cursor: the modify time of the last contact received, with 0 meaning start from the
     * beginning.
     */
    private long timestamp;
    private void getMayKnowFriends() {
        contactsActions.getRecommendContactsAll(timestamp, true, true);
    }

    /**
     * A null array appends nothing and stops load-more with false. Otherwise stopLoadMore gets
     * whether the page was empty, and the cursor moves to the last contact's modify time. Example:
     * a page whose last contact has modifyTime 1500 makes the next load-more request start from
     * 1500.
     */
    @UiThread
    public void recommandContactsResp(DuduContact[] contacts, int total, boolean needRefresh) {

        // Clearing here, before appending, makes a flagged reload replace the list instead of
        // extending it.
        if (needReloadList) {
            adapter.removeAll();
            needReloadList = false;
        }
        if (contacts == null) {
            addContactsToList(null);
            if (isLoading) {
                mContanctslist.stopLoadMore(false);
            }
            isLoading = false;

        } else {
            addContactsToList(Arrays.asList(contacts));
            if (contacts.length > 0) {
                timestamp = contacts[contacts.length - 1].getModifyTime();
            }
            boolean empty = (contacts.length == 0) ? true : false;
            if (isLoading) {
                mContanctslist.stopLoadMore(empty);
            }
            isLoading = false;
            showHideMayKnowTitle();
        }

    }

    /**
     * If the platform returns no contacts, a toast is shown and the pending reload is dropped so
     * the current list stays. Otherwise paging restarts at timestamp 0, and the reload flag set in
     * onSuccess clears the adapter first.
     */
    @ViewInterfaceMethod
    @UiThread
    public void thirdPartyContactsResp(DuduContact[] contacts, int total, int source) {

        if (contacts == null || contacts.length == 0) {
            needReloadList = false;
            mApp.toast(R.string.find_no_recommend);
            return;
        }

        timestamp = 0;
        getMayKnowFriends();
    }

    /**
     * Responses carrying another class's name are ignored. On code 2000 the contact object is
     * marked REQUEST_APPROVE in place; any other code shows a failure toast.
     */
    @ViewInterfaceMethod
    @UiThread
    public void processAcceptContactResp(int code, final DuduContact contact, String className) {

        if (!this.getClass().getName().equals(className)) return;

        if (code == 2000) {
            mApp.toast(R.string.contact_item_action_added);

            contact.setPersonType(ContactType.REQUEST_APPROVE);
        } else {
            mApp.toast(R.string.accept_contact_failed);
        }
    }

    /**
     * Position i counts the header row, so i - 1 is the adapter index; a null item is skipped.
     */
    @ItemClick(R.id.lv_contacts)
    void contactListItemClick(int i) {
        DuduContact contact = adapter.getItem(i - 1);
        if (contact != null) {
            contactSearchEvent.onContactIdSearchClick(new DuduContact[]{contact}, 1, null);
        }
    }

    /**
     * The header's list has no header of its own, so i indexes thirdpartyAdapter directly. This
     * fragment is registered as the login callback before login starts.
     */
    void thirdpartyListItemClick(int i) {
        ThirdpartyBean data = (ThirdpartyBean) thirdpartyAdapter.getItem(i);
        // Apply for token
        if (data.getType() == 12) {
            platformHandler.setWeiboLoginCallback(this);
            Object result = platformHandler.login(getActivity(), 12);
            if (result instanceof SsoHandler) {
                ssoHandler = (SsoHandler) result;
            }
        } else if (data.getType() == 13) {
            platformHandler.setFacebookLoginCallback(this);
            Object result = platformHandler.login(getActivity(), 13);
            if (result instanceof CallbackManager) {
                callbackManager = (CallbackManager) result;
            }
            Utils.debug("facebook : "+facebookSP.userId().get());
        }
    }


    /**
     * Does nothing when detached from an activity or given null. The split line and list footer
     * are shown only while the adapter holds at least one contact.
     */
    public void addContactsToList(List<DuduContact> contacts) {
        if (getActivity() == null || contacts == null) {
            return;
        }
        if (isFirstLoad) {
            adapter.removeAll();
            mContanctslist.setAdapter(adapter, true);
            isFirstLoad = false;
        }
        adapter.addAll(contacts);
        vSplitAboveList.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        if (adapter.getCount() == 0) {
            mContanctslist.setBottomGone();
        } else {
            mContanctslist.setBottomVisible();
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_new_contact_number_change", local = true)
    void newFriendReceiver(Intent intent) {
        contactsActions.getNewContactList();
    }

    /**
     * The "from" extra is the user id passed to adapter.updateAccept.
     */
    @Receiver(actions = "me.torrenor.mobilecg_add_friend_success", local = true)
    void acceptReceiver(Intent intent) {
        String userid = intent.getStringExtra("from");
        Utils.debug("acceptReceived " + userid);
        adapter.updateAccept(userid);
    }

    @ViewInterfaceMethod
    @UiThread
    public void getNewContactResp(DuduContact[] contacts) {
        if (contacts != null) {
            adapter.updateReqData(contacts);
        }
    }

    /**
     * Sets needReloadList so the next recommended page replaces the list, and removes the row for
     * source. It then requests that platform's contacts with the returned token and id, and hides
     * the section once no sign-in rows remain.
     */
    @Override
    @UiThread
    public void onSuccess(int source, LoginData loginData) {
        Utils.debug("loginSuccess");
        needReloadList = true;
        thirdpartyAdapter.removeItem(source);
        contactsActions.getDuduContactsFromOtherApp(1, source, System.currentTimeMillis(), loginData.getToken(), loginData.getId());

        //remove the whole item if empty
        if (thirdpartyAdapter.getCount() == 0) {
            showHideThirdParty(false);
        }
    }

    /**
     * Failures are only logged; the sign-in row stays in place.
     */
    @Override
    public void onError(int source, int error) {
        Utils.debug("loginFail");
    }

    @Override
    public void onCancel() {

    }

    /**
     * The accept tap passes its position straight to getItem and hands the contact to the host's
     * click event.
     */
    private RemoteContactslistItemListener contactActionListener = new RemoteContactslistItemListener() {
        @Override
        public void onAcceptClick(int position) {
            DuduContact reqContact = adapter.getItem(position);
            contactClickEvent.onContactClick(reqContact);
        }
    };

    /**
     * Fills the contact_reqeust format with the display name and stores the text on the contact as
     * its extra. It then sends the request with the contact's match-by-id flag.
     */
    @Override
    public void sendFriendRequest(int position) {
        DuduContact contact = adapter.getItem(position);
        String message = String.format(getString(R.string.contact_reqeust), contact.getShowName());
        contact.setExtra(message);
        contactsActions.addContact(contact, message, contact.isMatchById());
    }

    /**
     * Redraws the rows; the result code is not read.
     */
    @UiThread
    public void processAddContactResp(int code) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Either broadcast invalidates the whole adapter, not a single row.
     */
    @Receiver(actions = {"me.torrenor.mobilecg_send_contact_request", "me.torrenor.mobilecg_new_contact_request_change"}, local = true)
    void contactRequestRefresh() {
        adapter.notifyDataSetInvalidated();
    }
}
