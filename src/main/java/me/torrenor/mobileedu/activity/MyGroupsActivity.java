/*
 * Lists the user's groups and opens a group chat when one is tapped. afterViews sets up the title
 * bar and adapter and asks the group actions to load all groups. The groups arrive in
 * getDuduGroupsResp, which switches between the empty layout and the list layout and fills the
 * adapter. The same load runs again on each refresh broadcast, and the title-right button opens
 * the group-creation screen.
 */
package me.torrenor.mobileedu.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.adapter.MyGroupsAdapter;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * Lists the user's groups. The list reloads on the local broadcast
 * "me.torrenor.mobilecg_group_refresh".
 */
@EActivity(R.layout.activity_my_groups)
public class MyGroupsActivity extends BaseActivity {

    @ViewById(R.id.layout_group_non)
    RelativeLayout rlMyGroupsNonRoot;
    @ViewById(R.id.relative_title_right)
    RelativeLayout rl_title_right;
    @ViewById(R.id.txt_title_right)
    TextView txt_right;
    @ViewById(R.id.layout_group_exist)
    RelativeLayout rlMyGroupsExistRoot;

    @ViewById(R.id.list_my_groups)
    ListView listMyGroups;

    @Bean
    MyGroupsAdapter myGroupsAdapter;

    @Bean(GroupActions.class)
    IGroupActions contactsActions;
    @Bean(UserHandler.class)
    IUserHandler userHandler;

    @AfterViews
    void afterViews() {
        setTitleText(R.string.title_group_list);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText(R.string.group_create_new);
        // The create-group button is enabled from the start; nothing here disables it.
        enableButton();

        myGroupsAdapter.init();
        // A divider height of zero removes the lines between rows.
        listMyGroups.setDividerHeight(0);
        listMyGroups.setAdapter(myGroupsAdapter);

        getAllCGGroups();
    }

    void getAllCGGroups() {
        // Returns nothing; the list is filled only when getDuduGroupsResp is called.
        contactsActions.loadAllGroups();
    }

    private void showWhichView(boolean isGroupEmpty) {
        rlMyGroupsNonRoot.setVisibility(isGroupEmpty ? View.VISIBLE : View.INVISIBLE);
        rlMyGroupsExistRoot.setVisibility(!isGroupEmpty ? View.VISIBLE : View.INVISIBLE);
    }

    @ViewInterfaceMethod
    @UiThread
    void getDuduGroupsResp(DuduGroup[] duduGroups) {
        // Only null shows the empty layout; an empty array shows the list layout with no rows.
        showWhichView(duduGroups == null);
        if (duduGroups != null) {
            // Copies the array into a list because the adapter's setData takes a List.
            List<DuduGroup> datas = new ArrayList<>();
            for (DuduGroup group : duduGroups) {
                datas.add(group);
            }
            updataAdapter(datas);
        }
    }

    void updataAdapter(List<DuduGroup> datas) {
        myGroupsAdapter.setData(datas);
    }

    @Click(2131624614)
    void createGroups() {
        CreateGroupActivity_
                .intent(this)
                .start();
        // Records the click as an analytics event after starting the creation screen.
        analyticsUtils.addSingleEvent("group_create_click");
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        onBackPressed();
    }

    @ItemClick(R.id.list_my_groups)
    void itemClick(int position) {
        DuduGroup duduGroup = myGroupsAdapter.getItem(position);
        // Adds the contacts into the group first when the group has not loaded them yet.
        if (!duduGroup.isLoadContacts()) {
            userHandler.addContactsIntoGroup(duduGroup, duduGroup.getGroupId(), false);
        }
        // Opens MainActivity_ on the group chat, passing the group ID, the group itself and the
        // chat type, then finishes so going back does not return to this list.
        MainActivity_
                .intent(context)
                .from(duduGroup.getGroupId())
                .fromEntity(duduGroup)
                .chatType("group_chat")
                .start();
        finish();
    }

    private void enableButton() {
        txt_right.setEnabled(true);
        rl_title_right.setEnabled(true);
    }

    @Receiver(actions = "me.torrenor.mobilecg_group_refresh", local = true)
    void refreshGroup() {
        // Each broadcast reloads all groups rather than applying a single change.
        getAllCGGroups();
    }
}
