/*
 * Handles intents from other apps: a shared image, several shared images or a contact profile
 * item. A matching parser records a target page and its argument in ThirdPartyLauncherHandler. The
 * user is then sent on through the next-page flow when logged in, or to the login screen
 * otherwise. Both branches end by finishing this activity. The boolean the handlers return is not
 * used by afterViews.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.ContactIntentParser;
import me.torrenor.mobileedu.handler.ShareImageIntentParser;
import me.torrenor.mobileedu.handler.ThirdPartyLauncherHandler;
import me.torrenor.mobileedu.handler.interfaces.IIntentParser;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@SuppressLint("Registered")
@EActivity(R.layout.activity_auto_register)
public class ThirdPartyRequestActivity extends BaseActivity {


    @App
    MainApp mApp;

    @Bean(ShareImageIntentParser.class)
    IIntentParser mShareImageIntentParser;

    @Bean(ContactIntentParser.class)
    IIntentParser mContactIntentParser;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;

    @AfterViews
    protected void afterViews() {
        // Runs first so that any target page is stored before enterNextPage or the login screen
        // starts.
        handleThirdPartyLauncher();
        if (mApp.isLoginedIn()) {
            super.enterNextPage(null);
        } else {
            // When not logged in, it opens LoginActivity_ with FLAG_ACTIVITY_CLEAR_TOP.
            Intent intent = new Intent(context, LoginActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private boolean handleThirdPartyLauncher() {
        Intent intentData = getIntent();
        if (intentData != null) {
            String action = intentData.getAction();
            String type = intentData.getType();
            // The action is checked before the type, so a send intent of the profile type still
            // goes to the image handler.
            if (Intent.ACTION_SEND.equals(action)) {
                return handleSendImage(intentData);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                return handleSendMultipleImages(intentData);
            } else if ("vnd.android.cursor.item/vnd.me.torrenor.profile".equals(type)) {
                return handleContactChat(intentData);
            }
        }
        return false;
    }

    private boolean handleSendImage(Intent intent) {
        // The parser pulls a file path out of the share intent; when Utils.isNull reports it, the
        // user sees a not-found toast and no page is stored.
        String path = mShareImageIntentParser.parserIntent(intent);
        if (Utils.isNull(path)) {
            mApp.toast(R.string.share_pic_not_found);
            finish();
        } else {
            // Stores the share page together with the image path for the next page to act on.
            ThirdPartyLauncherHandler.setPageIndex(ThirdPartyLauncherHandler.TARGET_PAGE_INDEX.SHARE_IMAGE_PAGE, path);
        }
        return true;
    }

    private boolean handleSendMultipleImages(Intent intent) {
        // Several shared images are not supported: a toast appears only when the stream extra is
        // present, and no target page is stored in either case.
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            mApp.toast(R.string.share_picture_not_support);
        }
        return false;
    }

    private boolean handleContactChat(Intent startIntent) {
        // Parses the contact intent into a value that is stored with the contact page, or that
        // gives a toast when Utils.isNull reports it.
        String from = mContactIntentParser.parserIntent(startIntent);
        if (Utils.isNull(from)) {
            mApp.toast(R.string.share_pic_not_found);
            finish();
        } else {
            ThirdPartyLauncherHandler.setPageIndex(ThirdPartyLauncherHandler.TARGET_PAGE_INDEX.CONTACT_PAGE, from);
        }
        return true;
    }

}
