/*
 * Lists ways to invite friends and fetches the invite text to share through the chosen one. After
 * the views exist, initData builds the item list from the local contacts entry, whichever
 * supported apps are installed, and a final "more" entry, and loadInviteString prefetches the
 * text. A tap before the text has loaded saves the item and requests the text, and
 * responseOfShareContent carries out the action once the response status is 2000. Later taps act
 * at once, and each action records an analytics event keyed by the item's package name.
 */
package me.torrenor.mobileedu.fragment;

import android.text.TextUtils;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.adapter.ThirdpartyAdapter;
import me.torrenor.mobileedu.bean.ContactItem;
import me.torrenor.mobileedu.bean.MessengerItem;
import me.torrenor.mobileedu.bean.MoreItem;
import me.torrenor.mobileedu.bean.QQItem;
import me.torrenor.mobileedu.bean.ThirdPartyItem;
import me.torrenor.mobileedu.bean.WeChatItem;
import me.torrenor.mobileedu.bean.WhatsAppItem;
import me.torrenor.mobileedu.fragment.events.ICopyLinksEvents;
import me.torrenor.mobileedu.fragment.events.IFindContactEvent;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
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

@EFragment(R.layout.layout_invite_friends)
public class FriendsInviteFragment extends BaseFragment {

    @App
    MainApp app;
    @Bean
    ContactItem contactItem;
    @Bean
    ThirdpartyAdapter thirdpartyAdapter;
    @ViewById(R.id.lv_third_party)
    ListView listView;
    @ContextEvent
    ICopyLinksEvents copyLinksEvents;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;

    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @ContextEvent
    IFindContactEvent findContactEvent;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    @Pref
    UserInfoSP_ userInfoSP;

    @FragmentArg("game_id")
    int gameId;

    /**
     * The invite text is empty until it is loaded. Status starts at 100, so taps wait for a load
     * until it becomes 2000, and selectedItem keeps the item tapped while a load is pending.
     */
    String responseResult = "";
    private int status = 100;
    private ThirdPartyItem selectedItem = null;

    @AfterViews
    void afterViews() {
        // The list is filled before the adapter receives it; the invite text is then requested
        // ahead of any tap.
        initData();
        thirdpartyAdapter.init();
        thirdpartyAdapter.addAll(datas);
        listView.setDividerHeight(0);
        listView.setAdapter(thirdpartyAdapter);

        loadInviteString();
    }

    /**
     * Although declared after afterViews, it is initialised when the fragment is constructed, so
     * it is never null there.
     */
    private List<ThirdPartyItem> datas = new ArrayList<>();

    private void initData() {
        contactItem.setItem(getActivity(), R.drawable.contacts,
                getString(R.string.friends_phone_local), R.drawable.ic_action_modify_arrow);
        // Uses the app's own package name, which analyticInviteChannel maps to the sms action.
        contactItem.setPackageName(app.getPackageName());
        WeChatItem weChatItem = new WeChatItem();
        weChatItem.setItem(getActivity(), R.drawable.wechat,
                getString(R.string.friends_invite_wechat), R.drawable.ic_action_modify_arrow);
        weChatItem.setPackageName("com.tencent.mm");
        QQItem qqItem = new QQItem();
        qqItem.setItem(getActivity(), R.drawable.qq,
                getString(R.string.friends_invite_qq), R.drawable.ic_action_modify_arrow);
        qqItem.setPackageName("com.tencent.mobileqq");
        MessengerItem messengerItem = new MessengerItem();
        messengerItem.setItem(getActivity(), R.drawable.messenger,
                getString(R.string.friends_invite_messenger), R.drawable.ic_action_modify_arrow);
        messengerItem.setPackageName("com.facebook.orca");
        WhatsAppItem whatsAppItem = new WhatsAppItem();
        whatsAppItem.setItem(getActivity(), R.drawable.whatapp,
                getString(R.string.friends_invite_whatsapp), R.drawable.ic_action_modify_arrow);
        whatsAppItem.setPackageName("com.whatsapp");
        MoreItem moreItem = new MoreItem();
        moreItem.setItem(getActivity(), R.drawable.more
                , getString(R.string.friends_invite_more), R.drawable.ic_action_modify_arrow);
        // Is cleared first, so rebuilding the view does not duplicate entries.
        datas.clear();
        datas.add(contactItem);
        // The order depends on the phone code, with the contact item always first and the more
        // item always last. With only com.whatsapp and com.tencent.mm installed, code "86" gives
        // contact, WeChat, WhatsApp, more, and any other code gives contact, WhatsApp, WeChat,
        // more.
        if ("86".equals(userInfoSP.phoneCode().get())) {
            if (Utils.isPackageExisted(getActivity(), "com.tencent.mm")) {
                datas.add(weChatItem);
            }
            if (Utils.isPackageExisted(getActivity(), "com.tencent.mobileqq")) {
                datas.add(qqItem);
            }
            if (Utils.isPackageExisted(getActivity(), "com.facebook.orca")) {
                datas.add(messengerItem);
            }
            if (Utils.isPackageExisted(getActivity(), "com.whatsapp")) {
                datas.add(whatsAppItem);
            }
        } else {
            if (Utils.isPackageExisted(getActivity(), "com.facebook.orca")) {
                datas.add(messengerItem);
            }
            if (Utils.isPackageExisted(getActivity(), "com.whatsapp")) {
                datas.add(whatsAppItem);
            }
            if (Utils.isPackageExisted(getActivity(), "com.tencent.mm")) {
                datas.add(weChatItem);
            }
            if (Utils.isPackageExisted(getActivity(), "com.tencent.mobileqq")) {
                datas.add(qqItem);
            }
        }
        datas.add(moreItem);
    }

    @ItemClick(R.id.lv_third_party)
    void itemClick(int position) {
        ThirdPartyItem item = thirdpartyAdapter.getItem(position);
        // Unless status is 2000, the item is saved and a load is started; responseOfShareContent
        // acts on it later.
        if (status != 2000) {
            selectedItem = item;
            loadInviteString();
        } else {
            doNextAction(item);
        }
    }

    @Click(R.id.relative_copy)
    void relativeCopyClick() {
        // Rapid repeat taps are ignored, so the links are copied once.
        if (!Utils.isFastDoubleClick())
            copyLinksEvents.copyLinksToClipBoard();
    }


    private void doNextAction(ThirdPartyItem item) {
        if (item != null) {
            // The content is set before action() so the item shares the current invite text.
            item.setContent(responseResult);
            item.action();
            analyticInviteChannel(item.getPackageName());
        }
    }

    private void loadInviteString() {
        // Reuses invite text cached in systemStatus; otherwise it shows a progress dialog and
        // requests content, and the result arrives in responseOfShareContent, which closes the
        // dialog.
        if (TextUtils.isEmpty(systemStatus.getInviteFriendString())) {
            dialogHandle.showProgressDialog(getActivity(), getString(R.string.tip_dialog_loading));
            contactsActions.getShareContent(0, null, gameId);
        } else {
            status = 2000;
            responseResult = systemStatus.getInviteFriendString();
        }
    }

    /**
     * Runs on the UI thread and overwrites status, so a later tap goes straight to the action only
     * if this response was 2000.
     */
    @UiThread
    @ViewInterfaceMethod
    public void responseOfShareContent(int status, String desc, String clickUrl, String imageUrl) {
        dialogHandle.closeProgressDialog();
        this.status = status;
        // Joins the description and the link with one space; for example "Join us" and "u" give
        // "Join us u".
        responseResult = desc + " " + clickUrl;
        // Only a 2000 response is cached for reuse.
        if (status == 2000) {
            systemStatus.setInviteFriendString(responseResult);
            if (null != selectedItem) {
                doNextAction(selectedItem);
            }
        } else {
            // Errors are toasted only if the user tapped an item, so a failed prefetch from
            // afterViews stays silent; 444 shows need_network and any other code shows
            // server_error.
            if (null != selectedItem) {
                if (status == 444) {
                    app.toast(R.string.need_network);
                } else {
                    app.toast(R.string.server_error);
                }
            }
        }
        Utils.debug(responseResult + "——————>Response");
    }


    /**
     * 邀请统计
     */
    private void analyticInviteChannel(String pkgName) {
        // A null package is ignored, and a package matching none of the five names leaves action
        // null so no event is recorded.
        if (null != pkgName) {

            String action = null;
            if (pkgName.equals("com.facebook.orca")) {
                action = "invite_by_facebook";
            } else if (pkgName.equals("com.whatsapp")) {
                action = "invite_by_whatsapp";
            } else if (pkgName.equals("com.tencent.mobileqq")) {
                action = "invite_by_qq";
            } else if (pkgName.equals("com.tencent.mm")) {
                action = "invite_by_wechat";
            } else if (pkgName.equals(app.getPackageName())) {
                action = "invite_by_sms";
            }
            if (!Utils.isNull(action)) {
                analyticsUtils.addSingleEvent(action);
            }

        }
    }
}
