/*
 * Shows a group's members as a grid of contact tiles, followed by an add tile and, for owners, a
 * remove tile, plus a label that shows the member count. afterViews must run first: it stores the
 * group and the owner flag, attaches this view as the adapter's action listener, and requests a
 * limited list of contacts through groupActions. getDuduGroupContactsResp, on the UI thread,
 * stores the contacts and count, rebuilds the adapter data and resizes the grid. The add tile
 * triggers a second load with a limit of 0, and getDuduGroupContactsAllResp opens the add screen
 * with the contacts it receives; remove and the label open their screens directly.
 */
package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.activity.GroupContactAddActivity_;
import me.torrenor.mobileedu.activity.GroupContactRemoveActivity_;
import me.torrenor.mobileedu.activity.GroupContactsActivity_;
import me.torrenor.mobileedu.activity.view.interfaces.ISettingActivity;
import me.torrenor.mobileedu.adapter.GroupContactAdapter;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.model.ContactActionItem;
import me.torrenor.mobileedu.model.SerializableContactsArray;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EViewGroup(R.layout.view_group_contact)
public class GroupContactsView extends RelativeLayout implements GroupContactAdapter.ContactActionListener {

    /**
     * Number of contacts requested for a non-owner; owners request one fewer. Either way the grid
     * holds eight tiles, i.e. two rows of four: 7 contacts + add, or 6 contacts + add + remove.
     */
    private static final int MAX_SHOW_NUMBER = 7;

    @Bean
    GroupContactAdapter contactAdapter;

    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;
    @ViewById(R.id.gv_group_contact)
    GridView gvGroupContacts;

    @ViewById(R.id.tv_contacts_more)
    TextView tvContactsMore;

    @ContextEvent
    ISettingActivity settingActivity;

    /**
     * Contacts from the latest limited response; getAllContacts reads only groupContactsAll, not
     * this array.
     */
    private DuduGroupContact[] groupContacts;
    /**
     * Contacts from the latest full response, kept so getAllContacts can turn them into the add
     * screen's extra.
     */
    private DuduGroupContact[] groupContactsAll;
    private DuduGroup duduGroup;
    /**
     * Total from the latest limited response, shown in the label; it stays 0 until the first
     * response arrives.
     */
    private int groupMemberCount;
    private boolean isOwner;

    public GroupContactsView(Context context) {
        super(context);
    }

    public void afterViews(DuduGroup duduGroup, boolean isOwner) {
        this.isOwner = isOwner;
        this.duduGroup = duduGroup;
        contactAdapter.setContactActionInterface(this);
        gvGroupContacts.setAdapter(contactAdapter);
        // The label is set before any response arrives, so it first shows 0 and is refreshed by
        // getDuduGroupContactsResp.
        setContactsCount();
        loadGroupContacts();
    }

    private void setContactsCount() {
        String txtStr = getResources().getString(R.string.group_setting_contact_all, groupMemberCount);
        tvContactsMore.setText(txtStr);
    }

    private void loadGroupContacts() {
        // the owner's grid also shows a remove button, so one contact less fits
        groupActions.loadGroupContacts(duduGroup.getGroupId(), isOwner ? MAX_SHOW_NUMBER - 1 : MAX_SHOW_NUMBER);
    }

    private void loadGroupContactsAll() {
        // Same request as loadGroupContacts, but with a limit of 0.
        groupActions.loadGroupContacts(duduGroup.getGroupId(), 0);
    }

    /**
     * Re-requests the limited list; duduGroup is dereferenced, so afterViews must have run.
     */
    public void refreshViews() {
        loadGroupContacts();
    }

    @UiThread
    @ViewInterfaceMethod
    void getDuduGroupContactsAllResp(DuduGroupContact[] groupContacts, int contactsCount) {
        // Must be stored before getAllContacts runs, because that method reads this field rather
        // than its parameter.
        this.groupContactsAll = groupContacts;
        Intent intent = new Intent(getContext(), GroupContactAddActivity_.class);
        SerializableContactsArray contactsArray = new SerializableContactsArray();
        // Holds null when the response array was null, because getAllContacts then returns null.
        contactsArray.setContactsArray(getAllContacts());
        intent.putExtra("dudu_contacts", contactsArray);
        intent.putExtra("group_id", duduGroup);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @UiThread
    @ViewInterfaceMethod
    void getDuduGroupContactsResp(DuduGroupContact[] groupContacts, int contactsCount) {
        this.groupContacts = groupContacts;
        this.groupMemberCount = contactsCount;
        List<Object> contactsList = new ArrayList<Object>();
        setContactsCount();
        // A null array yields no contact tiles, but the add tile is still appended, so the grid is
        // never empty.
        if (groupContacts != null) {
            for (DuduGroupContact groupContact : groupContacts) {
                contactsList.add(groupContact);
            }
        }
        contactsList.add(new ContactActionItem(1, R.drawable.ic_group_contact_add));
        if (isOwner) {
            contactsList.add(new ContactActionItem(2, R.drawable.ic_group_contact_remove));
        }
        // Row count is the item count divided by four, rounded up: 8 items give 2 rows and 5 items
        // give 1 + 1 = 2 rows. The division is already integer, so Math.floor does not change the
        // result.
        if (contactsList.size() % 4 == 0) {
            setHeight((int) Math.floor(contactsList.size() / 4));
        } else {
            setHeight((int) Math.floor(contactsList.size() / 4) + 1);

        }
        contactAdapter.setData(contactsList);
    }

    private void setHeight(int rowNum) {
        Resources resource = getResources();
        // Tile heights plus the gaps between rows: 2 rows give 2 × layout height + 1 × spacing.
        // rowNum is at least 1 here, because the add tile is always present.
        float height = rowNum * resource.getDimension(R.dimen.group_contact_layout_h) + (rowNum - 1) * resource.getDimension(R.dimen.group_contact_vertical_s);
        ViewGroup.LayoutParams params = gvGroupContacts.getLayoutParams();
        params.height = (int) height;
        gvGroupContacts.setLayoutParams(params);
    }

    @Override
    public void doContactAction(boolean isAdd) {
        // Adding goes through a full reload so the add screen receives every member. Removing
        // passes only the group.
        if (isAdd) {
            loadGroupContactsAll();
        } else {
            Intent intent = new Intent(getContext(), GroupContactRemoveActivity_.class);
            intent.putExtra("group_id", duduGroup);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    @ItemClick(R.id.gv_group_contact)
    void itemClick(int position) {
        // The cast requires the view's context to be an Activity.
        Utils.autoCloseKeyboard((Activity) getContext(), this);
        Object item = contactAdapter.getItem(position);
        // Action tiles are not DuduGroupContact, so a click on them does nothing here.
        if (item instanceof DuduGroupContact) {
            contactInfoUtils.showContactPage(((DuduGroupContact)item).getContact(), duduGroup.getGroupId());
        } 
    }
    
    @Click(R.id.tv_contacts_more)
    void showAllContactsClick() {
        Intent intent = new Intent(getContext(), GroupContactsActivity_.class);
        intent.putExtra("group_id", duduGroup);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Maps the full list to its contacts in the same order; returns null until a full list has
     * been received.
     */
    private DuduContact[] getAllContacts() {
        DuduContact[] contacts = null;
        if (groupContactsAll != null) {
            contacts = new DuduContact[groupContactsAll.length];
            int i = 0;
            for (DuduGroupContact groupContact : groupContactsAll) {
                contacts[i] = groupContact.getContact();
                i++;
            }
        }
        return contacts;
    }

    /**
     * Same as refreshViews: reloads the limited list so tiles and count pick up changes.
     */
    public void updateContactInfo() {
        loadGroupContacts();
    }

}
