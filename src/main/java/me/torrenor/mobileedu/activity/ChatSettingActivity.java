/*
 * Hosts the settings screen for one contact passed in the dudu_contact extra. Once the views are
 * bound, it finishes if the contact yields no UID. Otherwise it puts the UID under from, and the
 * contact itself, into a bundle. It then adds either a local-contact detail fragment or the
 * general contact settings fragment to frame_container.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.fragment.BaseFragment;
import me.torrenor.mobileedu.fragment.ContactSettingFragment_;
import me.torrenor.mobileedu.fragment.LocalContactDetailFragment_;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_chat_setting)
@SuppressLint("Registered")
public class ChatSettingActivity extends BaseActivity {
	@ViewById(R.id.txt_title)
	TextView txtTitle;

	@Extra("dudu_contact")
	DuduContact contact;

	@Bean(FaceUtils.class)
	IFaceUtils faceUtils;

	@Click(R.id.txt_title_back)
	void titleBackClick() {
		onBackPressed();
	}

	@AfterViews
	void afterViews() {
		String uid = getUID();
		if (Utils.isNull(uid)) {
			finish();
		} else {
			setTitleText(R.string.title_contact_setting);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("from", uid);
			bundle.putSerializable("dudu_contact", contact);
			BaseFragment fragment;
			// contact.isLocal() chooses which fragment to show; both receive the same arguments.
			if (contact.isLocal()) {
				fragment = new LocalContactDetailFragment_();
			} else {
				fragment = new ContactSettingFragment_();
			}
			fragment.setArguments(bundle);
			// commitAllowingStateLoss avoids the exception a plain commit throws if the activity
			// state was already saved.
			ft.add(R.id.frame_container, fragment).commitAllowingStateLoss();
		}

	}

	private String getUID() {
		// A missing extra gives an empty UID, which afterViews checks with Utils.isNull before
		// touching the contact.
		return (contact == null) ? "" : contact.getDuduUid();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the closing activity fades out instead of using the
		// default transition.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
