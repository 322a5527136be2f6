/*
 * Shows a contact list whose behaviour depends on listType: MAY_FRIEND pages recommended contacts
 * and offers Weibo/Facebook import rows, while NEW_FRIEND shows friend requests that can be
 * accepted. For MAY_FRIEND, afterViews wires the XListView, and the pull-refresh and load-more
 * callbacks go through getMayKnowFriends to contactsActions. Results come back through the
 * UI-thread methods recommandContactsResp and thirdPartyContactsResp. Those requests and replies
 * share the fields isLoading, isRefresh, timestamp, weiboPage and isWeiboloadFinish, which decide
 * what the next request asks for and whether the adapter is cleared or appended. Logging in to a
 * platform through a row calls onSuccess, which removes that row and starts an import.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import me.torrenor.mobileedu.views.XListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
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

/**
 * Serves as the login callback for the third-party rows and as the adapter's add-friend listener.
 * listType comes from the "contact_list_type" fragment argument or setType and defaults to
 * FIND_SEARCH.
 */
@EFragment(R.layout.fragment_contact_listview)
public class ContactsListWithFromFragment extends BaseFragment implements LoginCallback,
            RemoteContactsWithFromAdapter.AddFriendRequestListener {
    @Bean
    RemoteContactsWithFromAdapter adapter;
    @ViewById(R.id.lv_contacts)
    XListView mContanctslist;
    @ViewById(R.id.tv_empty_tips)
    TextView mViewEmpty;
    @ViewById(R.id.empty_txt_hint)
    TextView mViewEmptyHint;
    @ViewById(R.id.third_party_layout)
    RelativeLayout friendsImportLayout;
    
    @App
    MainApp mApp;
    @ViewById(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @ContextEvent
    IContactClickEvent contactClickEvent;
    @ContextEvent
    INewContactEvent newContactEvent;
    @ContextEvent
    IContactSearchEvent contactSearchEvent;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;
    @Bean
    FacebookActionHandler facebookHandler;
    @Bean
    ThirdPartyPlatformHandler platformHandler;
    @Pref
    WeiboSP_ weiboSp;
    @Pref
    UserInfoSP_ userInfoSP;
    @ViewById(R.id.lv_third_party)
    ListView listView;
    @Pref
    FacebookSP_ facebookSP;

    /**
     * Contacts handed in through addContacts, possibly before the views exist; afterViews copies
     * them into the adapter once.
     */
    private List<DuduContact> mList;
    /**
     * Cursor for recommendation and Weibo requests, holding the modify time of the last
     * recommended contact received; pull-refresh sets it back to 0.
     */
    private long timestamp;

    private boolean isRepeating = true;
    /**
     * Set once a Weibo page comes back null or short; until then getMayKnowFriends pages Weibo
     * instead of recommendations. Refresh and a Weibo login clear it.
     */
    private boolean isWeiboloadFinish = false;
    /**
     * True when the Weibo import row should be shown (app installed, no live token), not when the
     * token is valid.
     */
    private boolean isWeiboValid = false;
    private boolean isFacebookValid = false;
    private boolean isEmpty = false;
    @FragmentArg("contact_list_type")
    ContactListType listType = ContactListType.FIND_SEARCH;

    /**
     * Whether the request in flight came from pull-refresh (true) or load-more (false); the
     * response handlers use it to decide whether to clear the adapter and which XListView stop
     * method to call.
     */
    private boolean isRefresh = true;
    /**
     * Blocks the XListView callbacks from starting a second request until a response handler
     * resets it.
     */
    private boolean isLoading = false;
    public SsoHandler ssoHandler = null;
    public CallbackManager callbackManager = null;
    /**
     * Next Weibo page to request; starts at 1 and is advanced after each Weibo request made by
     * getMayKnowFriends.
     */
    private int weiboPage = 1;
    private int facebookPage = 1;
    /**
     * Rows for the third-party import list, filled by showThirdpartyAuthButton.
     */
    private List<ThirdpartyBean> datas=new ArrayList<ThirdpartyBean>();
    @Bean
    ThirdpartyMayknowAdapter thirdpartyAdapter= new ThirdpartyMayknowAdapter();
    @AfterViews
    void afterViews() {

        // Only MAY_FRIEND enables pull-refresh, load-more and the initial fetch; other list types
        // show only what addContacts, the adapter updates or the receivers supply.
        boolean isLoadMore = false;
        if(listType==ContactListType.MAY_FRIEND){
            showThirdpartyAuthButton();
        }
        if (mList != null && mList.size() > 0) {
            adapter.removeAll();
            adapter.addAll(mList);
            showOrHideEmptyTips(false);
        } else {
            showOrHideEmptyTips(true);
        }
        isLoadMore=listType == ContactListType.MAY_FRIEND;
        adapter.setListener(contactActionListener);
        adapter.setContactType(listType);
        adapter.setAddFriendRequestListener(this);
        mContanctslist.hideHeadText();
        mContanctslist.setPullRefreshEnable(isLoadMore);
        mContanctslist.setClickLoadMore(false);
        mContanctslist.setPullLoadEnable(isLoadMore);
        mContanctslist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    isLoading = true;
                    // Resetting timestamp, weiboPage and isWeiboloadFinish restarts both sources
                    // from their first page.
                    timestamp = 0;
                    weiboPage = 1;
                    isWeiboloadFinish = false;
                    isRefresh = true;
                    getMayKnowFriends();

                }
            }
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    isLoading = true;
                    isRefresh = false;
                    getMayKnowFriends();
                }
            }
        });
        // The second argument mirrors isLoadMore, so the load-more footer exists only for
        // MAY_FRIEND.
        mContanctslist.setAdapter(adapter, isLoadMore);

        if(isLoadMore)
        getMayKnowFriends();
    }

    /**
     * Shows the import layout only if at least one platform qualifies, then builds one row per
     * qualifying platform: type 12 with the Weibo icon, 13 with the Facebook icon.
     */
    private void showThirdpartyAuthButton(){
        isWeiboValid=isShowWeiboButton();
        isFacebookValid=isShowFacebookButton();
        if(!(isWeiboValid||isFacebookValid)){
            friendsImportLayout.setVisibility(View.GONE);
        }else{
            friendsImportLayout.setVisibility(View.VISIBLE);
            // The trimmed stored phone code only sets the order: "86" lists Weibo first, any other
            // value lists Facebook first.
            if("86".equals(userInfoSP.phoneCode().get().trim())){
                if(isWeiboValid)
                    datas.add(new ThirdpartyBean(12, R.drawable.ic_weibo, getString(R.string.weibo_friends), R.drawable.ic_action_modify_arrow));
                if(isFacebookValid)
                    datas.add(new ThirdpartyBean(13, R.drawable.ic_facebook, getString(R.string.facebook_friends), R.drawable.ic_action_modify_arrow));
            }else{
                if(isFacebookValid)
                    datas.add(new ThirdpartyBean(13, R.drawable.ic_facebook, getString(R.string.facebook_friends), R.drawable.ic_action_modify_arrow));
                if(isWeiboValid)
                    datas.add(new ThirdpartyBean(12, R.drawable.ic_weibo, getString(R.string.weibo_friends), R.drawable.ic_action_modify_arrow));
            }
            // init runs before addAll so the adapter is prepared before the rows arrive.
            thirdpartyAdapter.init();
            thirdpartyAdapter.addAll(datas);
            listView.setAdapter(thirdpartyAdapter);
            listView.setDividerHeight(0);
        }
    }

    public void setType(ContactListType listType) {
        this.listType = listType;
    }

    private void testWeibo() {
        weiboSp.edit().token().put("YOUR_WEIBO_TOKEN")
                .userId().put("YOUR_WEIBO_USER_ID")
                .expireTime().put(System.currentTimeMillis() * 2).apply();
    }

    /**
     * Returns true only when the Weibo app is installed and no unexpired token is stored. Example:
     * installed, with an expireTime earlier than now, gives true. Not installed gives false
     * whatever the token.
     */
    private boolean isShowWeiboButton() {
        boolean isInstall = Utils.isPackageExisted(getActivity(), "com.sina.weibo");
        if (isInstall)
            return !isWeiboTokenValid();
        return isInstall;
    }

    private boolean isShowFacebookButton() {
        boolean isInstall = Utils.isPackageExisted(getActivity(), "com.facebook.katana");
        if (isInstall)
            return !isFacebookTokenValid();
        return isInstall;
    }

    /**
     * A token counts only if it is non-empty and its expireTime, in the same milliseconds as
     * System.currentTimeMillis, has not passed.
     */
    private boolean isWeiboTokenValid() {
        if (!TextUtils.isEmpty(weiboSp.token().get()) && weiboSp.expireTime().get() >= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    private boolean isFacebookTokenValid() {
        if (!TextUtils.isEmpty(facebookSP.token().get()) && facebookSP.expireTime().get() >= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }


    /**
     * With a valid Weibo token and paging not finished, asks for Weibo page weiboPage as type 12,
     * then advances the page; otherwise asks for recommendations from timestamp. Example: after a
     * refresh weiboPage is 1, so page 1 is requested and the next load-more asks for page 2.
     */
    private void getMayKnowFriends() {
        if (isWeiboTokenValid() && !isWeiboloadFinish) {
            contactsActions.getDuduContactsFromOtherApp(weiboPage, 12, timestamp, weiboSp.token().get(), weiboSp.userId().get());
            weiboPage++;
        } else
            contactsActions.getRecommendContacts(timestamp, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @UiThread
    public void recommandContactsResp(DuduContact[] contacts, int total, boolean needRefresh) {
        // A null array ends the request without changing the list, since addContactsToList ignores
        // null, and load-more is not marked finished.
        if (contacts == null) {
            addContactsToList(null);
            if (isRefresh)
                mContanctslist.stopRefresh();
            else
                mContanctslist.stopLoadMore(false);
            isLoading = false;
        } else {
            setShowButton(false);
            // The adapter is cleared only when both flags hold; thirdPartyContactsResp asks for
            // recommendations with needRefresh false so those results append after the Weibo
            // contacts.
            if (isRefresh && needRefresh)
                adapter.removeAll();
            addContactsToList(Arrays.asList(contacts));
            if (contacts.length > 0) {
                // Example: a page whose last contact has modify time 1500 makes the next load-more
                // ask for contacts from 1500.
                timestamp = contacts[contacts.length - 1].getModifyTime();
            }
            // An empty page marks load-more as finished, but only when the request was a
            // load-more.
            boolean isNoMore = contacts.length == 0 ? true : false;
            if (isRefresh)
                mContanctslist.stopRefresh();
            else
                mContanctslist.stopLoadMore(isNoMore);
            isLoading = false;
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void processAcceptContactResp(int status, DuduContact contact, String className) {
        // onAcceptClick passes this class's name to acceptRequest, so only accept responses
        // carrying that name are handled here.
        if (getClass().getName().equals(className)) {
            // Only status 2000 marks the contact as approved; any other status shows the failure
            // toast.
            if (status == 2000) {
                mApp.toast(R.string.contact_item_action_added);
                contact.setPersonType(ContactType.REQUEST_APPROVE);
            } else
                mApp.toast(R.string.accept_contact_failed);
        }
    }

    @ItemClick(R.id.lv_contacts)
    void contactListItemClick(int position) {
        final DuduContact contact = adapter.getItem(position - 1);// offset for the list header row
        if (contact != null) {
            // In NEW_FRIEND, pending or read requests open the contact page and every other type
            // opens chat. Other list types hand the contact to the search event as a one-item
            // result.
            if (listType == ContactListType.NEW_FRIEND) {
                if (contact.getPersonType() == ContactType.NEW_REQUEST || contact.getPersonType() == ContactType.REQUEST_READ) {
                    contactInfoUtils.showContactPage(contact);
                } else if (contact.getPersonType() == ContactType.REQUEST_APPROVE) {
                    newContactEvent.goToChatActivity(contact.getDuduUid(), false);
                } else {
                    newContactEvent.goToChatActivity(contact.getDuduUid(), false);
                }
            } else {
                contactSearchEvent.onContactIdSearchClick(new DuduContact[]{contact}, 1, null);
            }
        }
    }
    @ItemClick(R.id.lv_third_party)
    void thirdpartyListItemClick(int position){
        // The row's type picks the platform; the login callback is registered before login so that
        // onSuccess or onError reaches this fragment.
        ThirdpartyBean thirdParty = (ThirdpartyBean) thirdpartyAdapter.getItem(position);
        if(thirdParty.getType()==12){
            platformHandler.setWeiboLoginCallback(this);
            Object obj=platformHandler.login(getActivity(), 12);
            if(obj instanceof SsoHandler) {
                ssoHandler = (SsoHandler)obj;
            }
        }else if(thirdParty.getType()==13){
            platformHandler.setFacebookLoginCallback(this);
            Object obj=platformHandler.login(getActivity(), 13);
            if(obj instanceof CallbackManager) {
                callbackManager = (CallbackManager)obj;
            }
            Utils.debug("facebook : " + facebookSP.userId().get());
        }
    }
    /**
     * Stores the list reference only, which the adapter receives in afterViews, so it has to be
     * called before the views are built.
     */
    public void addContacts(List<DuduContact> list) {
        this.mList=null;
        this.mList = list;
    }

    public void clearListDatas() {
        if (getActivity() != null)
            adapter.removeAll();
    }

    /**
     * A null list leaves both the list and the empty tips unchanged. Otherwise the list is shown,
     * and the tip returns if the adapter is still empty, e.g. an empty list added to an empty
     * adapter.
     */
    public void addContactsToList(List<DuduContact> list) {
        if (getActivity() != null) {
            if (list != null) {
                showOrHideEmptyTips(false);
                adapter.addAll(list);
                if (adapter.getCount() == 0) {
                    showOrHideEmptyTips(true);
                }
            }
        }
    }

    /**
     * The empty tips follow the adapter count after the change, so removing the last contact shows
     * them.
     */
    public void addOneContact(DuduContact data) {
        adapter.addOne(data);
        boolean isEmpty = adapter.getCount() == 0 ? true : false;
        showOrHideEmptyTips(isEmpty);
    }

    public void removeOneContact(DuduContact data) {
        adapter.removeOne(data);
        boolean isEmpty = adapter.getCount() == 0 ? true : false;
        showOrHideEmptyTips(isEmpty);
    }

    public void setShowButton(boolean show) {
    }

    /**
     * NEW_FRIEND marks the contact approved and redraws before the server call, passing the class
     * name that processAcceptContactResp checks; other list types forward the click to
     * contactClickEvent.
     */
    private RemoteContactslistItemListener contactActionListener = new RemoteContactslistItemListener() {


        @Override
        public void onAcceptClick(int position) {
            DuduContact contact = adapter.getItem(position);
            if (listType == ContactListType.NEW_FRIEND) {
                contact.setPersonType(ContactType.REQUEST_APPROVE);
                adapter.setData(position, contact);
                adapter.notifyDataSetChanged();
                contactsActions.acceptRequest(contact, ContactsListWithFromFragment.this.getClass().getName());
            } else {
                contactClickEvent.onContactClick(contact);
            }
        }
    };

    /**
     * Hides the list when isShow is true. For MAY_FRIEND the empty layout appears only when the
     * list is empty and no import rows remain; list types other than MAY_FRIEND and NEW_FRIEND
     * leave the texts and empty layout untouched.
     */
    private void showOrHideEmptyTips(boolean isShow) {
        mContanctslist.setVisibility(isShow ? View.GONE : View.VISIBLE);
        switch (listType) {
            case MAY_FRIEND:
                mViewEmptyHint.setText(getString(R.string.empty_tip_recommend));
                mViewEmpty.setText(getString(R.string.empty_list_recommend));
                isEmpty=isShow&&thirdpartyAdapter.getCount()==0;
                emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                break;
            case NEW_FRIEND:
                mViewEmpty.setText(getString(R.string.empty_list_invite));
                mViewEmptyHint.setText(getString(R.string.empty_tip_invite));
                emptyLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A change in the new-contact count triggers a fetch of the request list, which
     * getNewContactResp applies.
     */
    @Receiver(actions = "me.torrenor.mobilecg_new_contact_number_change", local = true)
    void newFriendReceiver(Intent intent) {
        contactsActions.getNewContactList();
    }


    @Receiver(actions = "me.torrenor.mobilecg_add_friend_success", local = true)
    void acceptReceiver(Intent intent) {
        // The "from" extra carries the uid of the contact whose row the adapter marks as accepted.
        String uid = intent.getStringExtra("from");
        Utils.debug("acceptReceived " + uid);
        adapter.updateAccept(uid);
    }

    @UiThread
    @ViewInterfaceMethod
    public void getNewContactResp(DuduContact[] contacts) {
        if (contacts != null) {
            // A null response leaves the request data unchanged.
            adapter.updateReqData(contacts);
        }
    }

    @Override
    @UiThread
    public void onSuccess(int type,LoginData loginData) {
        Utils.debug("loginSuccess " + loginData.getToken());
        if (type == 12) {
            isWeiboloadFinish = false;
            // Page 1 is fetched below, so the next load asks for page 2.
            weiboPage = 2;
        } else if (type == 13)
            facebookPage = 1;
        thirdpartyAdapter.removeItem(type);

        contactsActions.getDuduContactsFromOtherApp(1, type, System.currentTimeMillis(), loginData.getToken(), loginData.getId());
        adapter.removeAll();
        if(thirdpartyAdapter.getCount()==0){
            friendsImportLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int type, int errorCode) {
        Utils.debug("loginFail");
    }


    @Override
    public void onCancel() {

    }


    @UiThread
    @ViewInterfaceMethod
    public void thirdPartyContactsResp(DuduContact[] contacts, int total, int type) {

        if (contacts==null ||contacts.length < 20) {
            isWeiboloadFinish=true;
            contactsActions.getRecommendContacts(timestamp, true, false);
        } else {
            if (isRefresh)
                mContanctslist.stopRefresh();
            else
                mContanctslist.stopLoadMore(false);
            isLoading = false;
        }
        if (contacts!=null) {
            if (isRefresh) {
                adapter.removeAll();
            }
            for (DuduContact contact : contacts)
                contact.setSource(type);

            addContactsToList(Arrays.asList(contacts));
        }
    }

    @Receiver(actions = {"me.torrenor.mobilecg_send_contact_request", "me.torrenor.mobilecg_new_contact_request_change"}, local = true)
    void contactRequestRefresh() {
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void sendFriendRequest(int position) {
        DuduContact data = adapter.getItem(position);
        String extra = String.format(getString(R.string.contact_reqeust), data.getShowName());
        data.setExtra(extra);
        contactsActions.addContact(data, extra, data.isMatchById());

    }

    @UiThread
    public void processAddContactResp(int code) {
        adapter.notifyDataSetChanged();
    }
}
