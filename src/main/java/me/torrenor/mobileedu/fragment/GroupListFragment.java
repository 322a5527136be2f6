/*
 * Shows the user's groups as a selectable list and reports how many are chosen. On start it loads
 * either every group or only the groups the passed contact is not in. The response fills
 * groupList, which searches filter on a background thread before rebinding on the UI thread. Taps
 * add or remove groups in selectedGroups, clearing earlier picks first when only one may be
 * selected, and each tap reports the count through nextButtonEvent; getSelectedGroups exposes that
 * same list.
 */
package me.torrenor.mobileedu.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.adapter.GroupsSelectAdapter;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.events.ISelectContactsNext;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fragment_my_groups)
public class GroupListFragment extends BaseFragment {
    @FragmentArg("dudu_contact")
    DuduContact duduContact;

    @ViewById(R.id.split_top)
    View splitTop;
    @ViewById(R.id.list_my_groups)
    ListView listMyGroups;
    @ViewById(R.id.layout_group_exist)
    RelativeLayout rlMyGroupsExistRoot;
    @ViewById(R.id.layout_group_non)
    TextView rlMyGroupsNonRoot;

    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @Bean
    GroupsSelectAdapter groupsSelectAdapter;

    @ContextEvent
    ISelectContactsNext nextButtonEvent;

    @FragmentArg("is_not_all_group")
    boolean notNeedAllGroup;

    @FragmentArg("is_only_select_one")
    boolean isOnlySelectOne = false;

    /**
     * Holds group objects, so contains and remove depend on DuduGroup equality.
     */
    private List<DuduGroup> selectedGroups = new ArrayList<DuduGroup>();
    /**
     * Replaced with a new list on every search rather than cleared, so a list already handed to
     * the adapter is not changed underneath it.
     */
    private List<DuduGroup> searchGroupList = new ArrayList<DuduGroup>();
    /**
     * Full result of the last load and the base set that every search filters.
     */
    private List<DuduGroup> groupList = new ArrayList<DuduGroup>();

    @AfterViews
    void afterViews() {
        splitTop.setVisibility(View.GONE);
        listMyGroups.setAdapter(groupsSelectAdapter);
        // Runs after the adapter is set so the response has somewhere to put its data.
        getAllCGGroups();
    }

    void getAllCGGroups() {
        if (notNeedAllGroup) {
            groupActions.loadContactNotInGroupList(duduContact.getDuduUid());
        } else {
            groupActions.loadAllGroups();
        }
    }

    @ViewInterfaceMethod
    @UiThread
    void getDuduGroupsResp(DuduGroup[] duduGroups) {
        // A null response shows the empty view and keeps the previous groupList. An empty array
        // clears groupList but still shows the list layout.
        showWhichView(duduGroups == null);

        if (duduGroups != null) {
            // Each response replaces the contents of groupList. The lock guards against
            // searchGroup iterating it on the background thread.
            synchronized (groupList) {
                groupList.clear();
                for (DuduGroup group : duduGroups) {
                    groupList.add(group);
                }
            }
            updataAdapter(groupList);
        }
    }


    public void doSearch(String keyWord) {
        // Cancels any search still queued or running, interrupting it if needed, so a result for
        // an older keyword does not overwrite a newer one.
        BackgroundExecutor.cancelAll("searchTask", true);
        searchGroup(keyWord);
    }

    @Background(id = "searchTask", serial = "searchTask")
    void searchGroup(String keyWord) {
        String fullKeyWord;
        searchGroupList = new ArrayList<DuduGroup>();
        synchronized (groupList) {
            for (DuduGroup group : groupList) {
                // Matches against the name and pinyin joined together, case-sensitively. An empty
                // keyword matches every group, and a keyword can also span the join.
                fullKeyWord = group.getGroupName() + group.getPinyin();
                if (fullKeyWord.contains(keyWord)) {
                    searchGroupList.add(group);
                }
            }
        }
        synchronized (this) {
            // The results reach the UI through the @UiThread method, not on this background
            // thread.
            bindTheListAndAdapter(searchGroupList);
        }
    }

    @UiThread
    void bindTheListAndAdapter(final List<DuduGroup> serachGroupList) {
        // No matches shows the empty view.
        showWhichView(serachGroupList.size() == 0);
        updataAdapter(serachGroupList);
    }

    private void showWhichView(boolean isGroupEmpty) {
        rlMyGroupsNonRoot.setVisibility(isGroupEmpty ? View.VISIBLE
                : View.INVISIBLE);
        rlMyGroupsExistRoot.setVisibility(!isGroupEmpty ? View.VISIBLE
                : View.INVISIBLE);
    }

    @ItemClick(R.id.list_my_groups)
    void groupListItemClick(int position, View view) {
        processSharedGroups(view, position);
    }

    private void processSharedGroups(View view, int position) {
        // The position indexes the adapter's current data, which may be filtered search results.
        DuduGroup data = groupsSelectAdapter.getItem(position);
        // Groups with select status 2 cannot be toggled
        if (data.getSelectStatus() != 2) {
            if (selectedGroups.contains(data)) {
                selectedGroups.remove(data);
                groupsSelectAdapter.performGroupSelect(view, position, false);
            } else {
                // Single-select mode clears every earlier pick, both on screen and in the list,
                // before adding this one.
                if (isOnlySelectOne) {
                    resetAllSelectItems();
                    selectedGroups.add(data);
                    groupsSelectAdapter.performGroupSelect(view, position, true);
                } else {
                    selectedGroups.add(data);
                    groupsSelectAdapter.performGroupSelect(view, position, true);
                }

            }
        }
        // Runs even when the tap changed nothing, so the reported count stays current, for example
        // 0 after the last group is deselected.
        enableNextButton();
    }

    private void resetAllSelectItems() {
        DuduGroup duduGroup;
        View childView;
        for (Iterator<DuduGroup> mIterator = selectedGroups.iterator(); mIterator
                .hasNext(); ) {
            duduGroup = mIterator.next();
            int position = groupsSelectAdapter.getPosition(duduGroup);
            if (position != -1) {
                // Maps the adapter position to the visible child index; for a row scrolled off
                // screen, getChildAt returns null, which is passed on as is.
                childView = listMyGroups.getChildAt(position
                        - listMyGroups.getFirstVisiblePosition());
                groupsSelectAdapter.performGroupUnSelect(childView, duduGroup);
            }
        }
        // Emptied only after every selected row has been unselected in the adapter.
        selectedGroups.clear();
    }

    private void enableNextButton() {
        nextButtonEvent.onGroupSelected(selectedGroups.size());
    }

    private void updataAdapter(List<DuduGroup> datas) {
        groupsSelectAdapter.setData(datas);
    }

    public List<DuduGroup> getSelectedGroups() {
        // Returns the live field, so later taps change the list a caller holds.
        return selectedGroups;
    }


}
