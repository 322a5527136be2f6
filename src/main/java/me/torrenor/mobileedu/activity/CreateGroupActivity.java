/*
 * Runs group creation as two steps in one container: first a form for the group's name and
 * picture, then a contact picker. The title bar's right item reads Next on the first step and Done
 * on the second. currentFragment records which step is showing, and nextStepClick and
 * handleBackpress both branch on it. groupInfoReadyNext stores the form's values for the Done
 * step, which sends them with the chosen contacts to groupActions.createOneNewGroup.
 * createGroupResult then closes the progress dialog and either opens the new group's chat and
 * broadcasts a refresh, or shows an error toast.
 */
package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.ContactsFragment_;
import me.torrenor.mobileedu.fragment.GroupInfoInputFragment_;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EActivity(R.layout.activity_create_group)
public class CreateGroupActivity extends BaseActivity {

	@App
	MainApp app;
	
	@Bean(DialogHandle.class)
	IDialogHandle dialogHandle;

	@Bean(GroupActions.class)
	IGroupActions groupActions;

	@ViewById(R.id.txt_title)
	TextView tvTitle;

	@ViewById(R.id.txt_title_right)
	TextView mBtnRight;

	@ViewById(R.id.relative_title_right)
	RelativeLayout mLayoutRight;

	@ViewById(R.id.rl_fragment_container)
	RelativeLayout fragmentContainer;

	@ViewById(R.id.txt_icon_back)
	TextView txtIconBack;

	/**
	 * Fragment placed by the last changeFragmentShowing call; its type tells which step is on
	 * screen.
	 */
	private Fragment currentFragment;

	private FragmentManager mFragmentManager;

	private ContactsFragment_ mcontactsFragment;

	private static final String FRAGMENT_GROUP_INFO_INPUT_TAG = "fragment_group_info_input";
	private static final String FRAGMENT_GROUP_CONTACT_SELECT_TAG = "fragment_group_contact_select";

	private GroupInfoInputFragment_ groupInfoInputFragment;
	private String groupName;
	private String groupDesp;
	private boolean needConfirm;
	private String avatarUrl;
	/**
	 * Local picture path, kept across steps and passed back to the form as pic_path when the user
	 * returns to that step.
	 */
	private String picPath;

	@AfterViews
	void afterViews() {
		setTitleText(R.string.title_group_list);
		mBtnRight.setVisibility(View.VISIBLE);
		txtIconBack.setTypeface(Typeface.DEFAULT);
		txtIconBack.setText(R.string.app_cancel);
		mFragmentManager = getSupportFragmentManager();
		onNextBtnEnable(false);
		showGroupInfoInputFragment();
	}

	private void showGroupInfoInputFragment() {
		mBtnRight.setText(R.string.register_next);
		tvTitle.setText(R.string.group_create_new_title);
		// The form fragment is created once and reused, so going back from the contact step shows
		// the same instance.
		if (groupInfoInputFragment == null) {
			groupInfoInputFragment = new GroupInfoInputFragment_();
		}
		Bundle bundle = new Bundle();
		bundle.putString("pic_path", picPath);
		groupInfoInputFragment.setArguments(bundle);
		changeFragmentShowing(groupInfoInputFragment,
				FRAGMENT_GROUP_INFO_INPUT_TAG);
	}

	private void showSelectContactsFragment() {
		onNextBtnEnable(false);
		mBtnRight.setText(R.string.register_done);
		tvTitle.setText(R.string.group_add_members);
		// A new picker is built on each visit, so selections from an earlier visit are not carried
		// over.
		mcontactsFragment = new ContactsFragment_();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_check", true);
		bundle.putBoolean("not_need_select_contact", true);
		setFragmentArgument(mcontactsFragment, bundle);
		changeFragmentShowing(mcontactsFragment,
				FRAGMENT_GROUP_CONTACT_SELECT_TAG);
	}

	private void changeFragmentShowing(Fragment fragment, String tag) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// replace swaps out whichever step is showing; the tag lets each step be found by name in
		// the fragment manager.
		ft.replace(R.id.rl_fragment_container, fragment, tag);
		ft.setCustomAnimations(android.R.anim.fade_in, 0);
		ft.commitAllowingStateLoss();
		currentFragment = fragment;
		setTitleBarStyle();
	}

	private void setFragmentArgument(Fragment fragment, Bundle bundle) {
		// Merges into existing arguments when present, because setArguments can throw once the
		// fragment is attached to a manager; such a failure is only logged.
		Bundle oldBundble = fragment.getArguments();
		if (oldBundble != null) {
			oldBundble.putAll(bundle);
		} else {
			try {
				fragment.setArguments(bundle);
			} catch (Exception e) {
				Utils.debug("StartActivity setFragmentArgument "
						+ e.getMessage());
			}
		}
	}

	@Click(R.id.relative_title_right)
	void nextStepClick() {
		// Utils.isFastDoubleClick filters quick repeat taps, so one tap cannot send two create
		// requests.
		if (!Utils.isFastDoubleClick()) {
			if (currentFragment instanceof GroupInfoInputFragment_) {
				// On the form step, Next advances only when the form reports it can; the form's
				// next() runs before the picker replaces it.
				if (((GroupInfoInputFragment_) currentFragment).canGoNext()) {
					((GroupInfoInputFragment_) currentFragment).next();
					showSelectContactsFragment();
				}
			} else {
				dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
				ArrayList<DuduContact> contacts = (ArrayList<DuduContact>) mcontactsFragment
						.getSelectedContacts();
				// An empty or null selection sends null as the members, so a group can still be
				// created with no contacts chosen.
				if (contacts == null || contacts.size() < 1) {
					groupActions.createOneNewGroup(groupName, groupDesp, avatarUrl, needConfirm, null);
				}else{
					DuduContact[] contactsArray = null;
					if (contacts != null) {
						contactsArray = contacts.toArray(new DuduContact[contacts.size()]);
					}
					groupActions.createOneNewGroup(groupName, groupDesp, avatarUrl, needConfirm, contactsArray);
				}
			}
		}
	}

	@Click(R.id.txt_title_back)
	void backPress() {
		handleBackpress();
		
	}

	@Override
	public void onBackPressed() {
		handleBackpress();
	}

	private void setTitleBarStyle() {
	}

	@UiThread
	@ViewInterfaceMethod
	public void onNextBtnEnable(boolean enable) {
		mLayoutRight.setEnabled(enable);
		mBtnRight.setEnabled(enable);
	}

	@ViewInterfaceMethod
	public void groupInfoReadyNext(String groupName, String avatarUrl,
			String picPath) {
		this.groupName = groupName;
		this.avatarUrl = avatarUrl;
		this.picPath = picPath;
	}

	@ViewInterfaceMethod
	void createGroupResult(int errorCode,
			DuduGroup duduGroup, int maxContactsInGroup) {
		dialogHandle.closeProgressDialog();
		// Codes 444, 2000 and 4042 each get their own outcome; any other code shows the generic
		// server error toast.
		switch (errorCode) {
		case 444:
			app.toast(R.string.need_network);
			break;
		case 2000:
			// On 2000 the chat with the new group opens, a local broadcast tells listeners to
			// refresh their group list, and this screen closes.
			goChatView(duduGroup);
			Intent i = new Intent("me.torrenor.mobilecg_group_refresh");
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			finish();
			analyticsUtils.addSingleEvent("group_create_succ");
			break;
		case 4042:
			app.toast(getString(R.string.create_group_fail_reach_max, maxContactsInGroup));
			break;
		default:
			app.toast(R.string.server_error);
			break;
		}
	}


	private void handleBackpress() {
		// Back on the contact step returns to the form rather than closing, so the name and
		// picture can still be edited; only the form step finishes the activity.
		if (currentFragment instanceof GroupInfoInputFragment_) {
			finish();
		} else {
			showGroupInfoInputFragment();
		}
	}

	private void goChatView(DuduGroup duduGroup){
		// Opens MainActivity in group_chat mode for the new group's ID, passing the group itself
		// as the entity.
		MainActivity_.intent(context).from(duduGroup.getGroupId()).fromEntity(duduGroup).chatType("group_chat").start();
	}
}
