package me.torrenor.mobileedu.listener;

import android.text.style.ClickableSpan;
import android.view.View;

import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The name of a user inside a system message. A click opens that user's contact page; a user who
 * is not known locally is read from the server first.
 */
@EBean
public class UserClickableSpan extends ClickableSpan {

    @Bean(UserHandler.class)
    IUserHandler userHandler;

    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;

    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void onClick(View widget) {
        showUser(uid);
    }

    @Background
    void showUser(String uid) {
        DuduContact contact = userHandler.getUserInfo(uid, true, ContactType.STRANGER);
        if (contact != null) {
            contactInfoUtils.showContactPage(contact);
        }
    }
}
