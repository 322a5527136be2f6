package me.torrenor.mobileedu.util;

import android.content.Intent;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.activity.RemoteContactInfoActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ContactInfoUtils implements IContactInfoUtils {
    @App
    MainApp app;

    @Override
    public void showContactPage(DuduContact contact) {
        showContactPage(contact, null);
    }

    @Override
    public void showContactPage(DuduContact contact, String from) {
        // Built on the application context, not on an Activity.
        Intent intent = new Intent(app, RemoteContactInfoActivity_.class);
        if (null == intent)
            return;

        intent.putExtra("dudu_contact", contact);
        // The one-argument overload passes null, so the screen then gets no "from" extra.
        if (from != null) {
            intent.putExtra("from", from);
        }
        // NEW_TASK is needed because the start goes through the application context, which has no
        // task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
