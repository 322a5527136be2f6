/*
 * Lets the user pick contacts and groups on two pager tabs, then either returns the picks to the
 * caller or shares an image with them. The pager adapter creates the tab fragments and stores them
 * in activity fields, which the click and search handlers use. The fragments report selection
 * counts through onContactsSelected and onGroupSelected, and these enable the send button and show
 * the count. On send with from_third set, the image at pic_path is compressed and sent to each
 * pick, and compressImagesResp then broadcasts a refresh and closes. Otherwise the picks are put
 * into a result intent as selected_contacts.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.fragment.BaseFragment;
import me.torrenor.mobileedu.fragment.ContactsSelectFragment_;
import me.torrenor.mobileedu.fragment.GroupListFragment_;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.PagerSlidingTabStrip;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EActivity(R.layout.activity_select_contact)
@SuppressLint("Registered")
public class SelectContactsActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    private ContactsSelectFragment_ mcontactsSelectFragment;
    private GroupListFragment_ groupListFragment;

    @ViewById(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.txt_search_hint)
    TextView textView;
    @App
    MainApp mApp;
    @Extra("pic_path")
    String imagePath;
    @Extra("message")
    DuduMessage message;
    /**
     * This flag picks between sharing the image directly and returning the selection as an
     * activity result.
     */
    @Extra("from_third")
    boolean fromThird = false;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageAction;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @ViewById(R.id.txt_title_right)
    TextView mBtnRight;
    @ViewById(R.id.txt_title_right_with_number)
    TextView mBtnRightWthNumber;
    @ViewById(R.id.relative_title_right)
    RelativeLayout mLayoutRight;
    private DisplayMetrics dm;
    //    存储当前页面
    private Fragment currentFragment = null;
    //    选中的联系人
    private ArrayList<DuduContact> contacts;
    //    选中的群组
    private ArrayList<DuduGroup> groups;
    //   页面适配器
    private TransferPagerAdapter pagerAdapter;
    //   当前选中的联系人数量
    private int contactsSelectedNum = 0;
    //  当前选中的群组数量
    private int groupSelectedNum = 0;


    /**
     * The send button starts disabled; onNextBtnEnable turns it on once the reported selection
     * counts add up to more than zero.
     */
    @AfterViews
    void afterViews() {
        mFragmentManager = getSupportFragmentManager();
        dm = getResources().getDisplayMetrics();
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRightWthNumber.setVisibility(View.GONE);
        mBtnRight.setText(R.string.contact_send);
        mBtnRight.setEnabled(false);
        mLayoutRight.setEnabled(false);
        pagerAdapter = new TransferPagerAdapter(
                mFragmentManager);
        // ViewPager raises a limit below 1 to 1, so with two tabs both fragments stay attached.
        // The click and search handlers dereference both.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
        setTabsValue();
        setTitleBarStyle();
    }

    private void setTabsValue() {
        // 设置文本大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, mApp.getPxFromDp(R.dimen.font_2), dm));
        tabs.setTabBackground(0);
    }

    /**
     * Reads the current picks from both tab fragments and needs at least one. When sharing and
     * imagePath is empty, only a debug line is logged and the activity stays open.
     */
    @Click(R.id.relative_title_right)
    void contactsClick() {
        // The casts assume both fragments hand back ArrayList instances.
        contacts = (ArrayList<DuduContact>) mcontactsSelectFragment
                .getSelectedContacts();
        groups = (ArrayList<DuduGroup>) groupListFragment.getSelectedGroups();
        int sizeAll = contacts.size() + groups.size();
        if (groups == null && contacts == null || sizeAll < 1) {
            mApp.toast(R.string.need_at_least_one);
        } else {
            if (fromThird) {
                if (Utils.isNull(imagePath)) {
                    Utils.debug("debug:your share imagepath is null ");
                } else {
                    shareImage2Contacts(contacts);
                    shareImage2Groups(groups);
                }
            } else {
                Intent mIntent = new Intent();
                setSelectedIntent(mIntent, contacts, groups);
                if (message != null) {
                    // The message extra from the caller is passed back so the caller can tell
                    // which message the picks belong to.
                    mIntent.putExtra("message", message);
                }
                setResult(RESULT_OK, mIntent);
                finish();
            }
        }
    }

    /**
     * Contacts are placed first, then groups, in one BaseContact list, and the intent carries that
     * list under selected_contacts.
     */
    private void setSelectedIntent(Intent intent, ArrayList<DuduContact> contacts, ArrayList<DuduGroup> groups) {
        ArrayList<BaseContact> users = new ArrayList<>();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                users.add(contacts.get(i));
            }
        }
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                users.add(groups.get(i));
            }
        }
        intent.putExtra("selected_contacts", users);
    }

    public void setTitleBarStyle() {
        setTitleText(R.string.title_select_contacts);
    }

    private void shareImage2Contacts(List<DuduContact> contacts) {
        // Contacts and groups each get their own compress-and-send call with the same single image
        // path.
        duduMessageAction.compressImagesAndSend(new String[]{imagePath}, contacts.toArray(new DuduContact[0]), false);
    }

    private void shareImage2Groups(List<DuduGroup> groups) {
        duduMessageAction.compressImagesAndSend(new String[]{imagePath}, groups.toArray(new DuduGroup[0]));
    }

    /**
     * The single message is wrapped in a one-element array for eventSender.newMessages.
     */
    void sendMessageResponse(DuduMessage data) {
        eventSender.newMessages(new DuduMessage[]{data}, false);
    }

    /**
     * The same keyword filters both tabs. The hint is hidden on the first change, and nothing here
     * shows it again.
     */
    @AfterTextChange(R.id.edt_search)
    void onSearch(Editable text, TextView view) {
        String keyWord = text.toString();
        textView.setVisibility(View.GONE);
        mcontactsSelectFragment.doSearch(keyWord);
        groupListFragment.doSearch(keyWord);
    }

    @UiThread
    @ViewInterfaceMethod
    public void compressImagesResp(boolean hasChatting) {
        // The local broadcast tells listeners to refresh their chatting state before this screen
        // closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(
                        "me.torrenor.mobilecg_contact_refresh_chatting"));
        finish();
    }

    @UiThread
    @ViewInterfaceMethod
    public void onContactsSelected(int contactsSelectedNum) {
        this.contactsSelectedNum = contactsSelectedNum;
        onNextBtnEnable();
    }

    @UiThread
    @ViewInterfaceMethod
    public void onGroupSelected(int groupSelectedNum) {
        this.groupSelectedNum = groupSelectedNum;
        onNextBtnEnable();
    }

    /**
     * Enabling depends on the combined count. Example: 3 contacts plus 2 groups shows "(5)" after
     * the send label, while 60 plus 45 gives 105, above 99, so "(99+)" is shown. A total of zero
     * brings back the plain button and hides the numbered one.
     */
    private void onNextBtnEnable() {
        boolean enable = groupSelectedNum + contactsSelectedNum > 0;
        mLayoutRight.setEnabled(enable);
        mBtnRightWthNumber.setEnabled(enable);
        if (enable) {
            mBtnRight.setVisibility(View.GONE);
            mBtnRightWthNumber.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if ((groupSelectedNum + contactsSelectedNum) > 99) {
                sb.append(getString(R.string.contact_send));
                sb.append("(99+)");
                mBtnRightWthNumber.setText(sb.toString());
            } else {
                sb.append(getString(R.string.contact_send));
                sb.append("(");
                sb.append(groupSelectedNum + contactsSelectedNum);
                sb.append(")");
                mBtnRightWthNumber.setText(sb.toString());
            }
        } else {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRightWthNumber.setText(R.string.contact_send);
            mBtnRightWthNumber.setVisibility(View.GONE);
        }
    }


    @Click(R.id.btn_action_back)
    void btnActionBack() {
        onBackPressed();
    }

    /**
     * The page count and titles come from transfer_page_title; getItem builds fragments only for
     * positions 0 and 1.
     */
    public class TransferPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = getResources().getStringArray(
                R.array.transfer_page_title);

        public TransferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments skip getItem, so the fields are taken from what the pager shows.
            Object item = super.instantiateItem(container, position);
            // Position 0 is cast to the contacts fragment and 1 to the groups fragment, the same
            // order getItem uses.
            if (position == 0) {
                mcontactsSelectFragment = (ContactsSelectFragment_) item;
            } else if (position == 1) {
                groupListFragment = (GroupListFragment_) item;
            }
            return item;
        }

        /**
         * Stored instances are reused, so the fragment the pager shows and the activity field stay
         * the same object.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (mcontactsSelectFragment == null) {
                        mcontactsSelectFragment = new ContactsSelectFragment_();
                    }
                    fragment = mcontactsSelectFragment;
                    break;

                case 1:
                    if (groupListFragment == null) {
                        groupListFragment = new GroupListFragment_();
                    }
                    fragment = groupListFragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden level is logged; other levels are left to the superclass.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Utils.debug("SelectContactsActivity onTrimMemory");
        }
    }
}
