package me.torrenor.mobileedu.bean;

import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.interfaces.IShortcutHandler;
import me.torrenor.mobileedu.sp.ShortcutSP_;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Asks the launcher to pin home-screen shortcuts: one that opens the app, and one per contact
 * that opens the chat and calls the contact. The launcher may ask the user first, and a launcher
 * that cannot pin shortcuts is left alone. A shortcut has a fixed id, so pinning it again replaces
 * it.
 */
@EBean
public class ShortCutCreator implements IShortcutHandler {

    /**
     * MainActivity_'s extras: the peer, and "call" to start a call on opening.
     */
    private static final String MAIN_ACTIVITY = "me.torrenor.mobileedu.activity.MainActivity_";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_COME_FROM = "come_from";
    private static final String COME_FROM_CALL = "call";

    @Pref
    ShortcutSP_ mShortcutSp;

    @App
    MainApp mApp;

    @Override
    public void addAppLauncherShortcut() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        if (launch == null) {
            return;
        }
        pin("app_launcher", mApp.getString(R.string.app_name), launch);
    }

    @Override
    public void addSingleCallShortcut(DuduContact duduContact) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(mApp, MAIN_ACTIVITY);
        intent.putExtra(EXTRA_FROM, duduContact.getDuduUid());
        intent.putExtra(EXTRA_COME_FROM, COME_FROM_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pin("call_" + duduContact.getDuduUid(), duduContact.getShowName(), intent);
    }

    private void pin(String id, String label, Intent intent) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(mApp)) {
            return;
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(mApp, id)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(mApp, R.drawable.ic_launcher))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(mApp, info, null);
    }
}
