/*
 * Opens the contact screen that fits the contact's relationship type. It chooses a friend page, a
 * friend-request page or a remote profile page. It passes the contact, plus an optional origin
 * tag, as intent extras, and starts the screen from the injected application object.
 */
package me.torrenor.mobileedu.util;

import android.content.Intent;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.activity.AcceptFriendRequestActivity_;
import me.torrenor.mobileedu.activity.FriendContactActivity_;
import me.torrenor.mobileedu.activity.RemoteContactInfoActivity_;
import me.torrenor.mobileedu.database.entity.ContactType;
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
        // With no origin, the started screen gets no "from" extra at all.
        showContactPage(contact, null);
    }

    @Override
    public void showContactPage(DuduContact contact, String from) {
        // Built on the application context, not on an Activity. A friend's page holds the remark,
        // chat and call; a request's page the accept; anyone else gets the remote profile.
        ContactType type = contact.getPersonType();
        // For example, NEW_REQUEST or REQUEST_READ opens AcceptFriendRequestActivity_. NORMAL or
        // REQUEST_APPROVE opens FriendContactActivity_. Any other type, null included, opens
        // RemoteContactInfoActivity_. A null contact fails on the line above.
        Class<?> page = type == ContactType.NORMAL || type == ContactType.REQUEST_APPROVE ? FriendContactActivity_.class
                : type == ContactType.NEW_REQUEST || type == ContactType.REQUEST_READ ? AcceptFriendRequestActivity_.class
                : RemoteContactInfoActivity_.class;
        Intent intent = new Intent(app, page);
        if (null == intent)
            return;

        intent.putExtra("dudu_contact", contact);
        if (from != null) {
            intent.putExtra("from", from);
        }
        // The application is not an Activity, so starting a screen from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
