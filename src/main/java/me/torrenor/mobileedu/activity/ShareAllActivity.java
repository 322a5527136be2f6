/*
 * Loads share text for gameId and hands it to an app that accepts ACTION_SEND plain text, with no
 * visible screen of its own. afterViews hides the title, shows a loading dialog and asks
 * contactsActions for the content; the reply arrives in responseOfShareContent on the UI thread,
 * which closes the dialog and starts the share.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@SuppressLint("Registered")
@EActivity(R.layout.activity_invite)
public class ShareAllActivity extends BaseActivity {

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @App
    MainApp app;

    @ViewById(R.id.layout_title)
    RelativeLayout layoutTitle;

    @Extra("game_id")
    int gameId;

    @AfterViews
    void afterViews() {

        layoutTitle.setVisibility(View.GONE);
        dialogHandle.showProgressDialog(ShareAllActivity.this, getString(R.string.tip_dialog_loading));
        // 1 and the empty string are passed along as they are; only gameId comes from the caller.
        contactsActions.getShareContent(1, "", gameId);
    }

    @UiThread
    @ViewInterfaceMethod
    public void responseOfShareContent(int code, String shareDesc, String shareClickUrl, String shareImgUrl) {
        dialogHandle.closeProgressDialog();
        // Only code 2000 leads to sharing; any other code just closes the dialog and leaves this
        // screen open.
        if (code == 2000) {

            // Description and click URL are joined with one space, e.g. "Join me" and the URL
            // become "Join me " followed by the URL.
            String shareContent = shareDesc + " " + shareClickUrl;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            startActivity(intent);
            // Finishes right after launching the share so returning from it does not land here.
            finish();
        }
    }

}
