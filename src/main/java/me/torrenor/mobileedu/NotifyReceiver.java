/*
 * Handles a tap on an app notification. With add_new_contact set it opens the new-friends list.
 * Otherwise it opens the sender's chat when there is a sender and no active call, and in any other
 * case it brings the main activity to the front. openChat builds a MainActivity intent carrying
 * the chat type and the stored group or cached contact. Activities are started from a receiver or
 * the application context, so each launch sets FLAG_ACTIVITY_NEW_TASK.
 */
package me.torrenor.mobileedu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.RemoteContactsActivity_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.ContactCacheManager;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class NotifyReceiver extends BroadcastReceiver {

    @App
    MainApp app;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;


    @Bean(ContactCacheManager.class)
    IContactCacheManager contactCacheManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("from");
        boolean isGroup = intent.getBooleanExtra("is_group", false);
        boolean isAddNewContact = intent.getBooleanExtra("add_new_contact", false);
        if (isAddNewContact) {
            openNewFriendList(context);
        } else {
            // With no sender, or while a call is not idle, the main activity is brought forward
            // instead of opening a chat.
            if (from != null && !CallState.getInstance().isNotIdle()) {
                openChat(from, isGroup);
            } else {
                MainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).start();
            }
        }
    }




    synchronized void openChat(String from, boolean isGroup) {
        // 拉起那个页面
        Intent intent = new Intent(app, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("from", from);
        if (isGroup) {
            intent.putExtra("chat_type", "group_chat");
            DuduGroup group = dbHandler.getDuduGroup(from);
            if (group != null) {
                intent.putExtra("from_entity", group);
            } else {
                // A group missing from the database stops the launch, so the tap opens nothing.
                return;
            }
        } else {
            intent.putExtra("chat_type", "single_chat");
            // A single chat opens even when the contact is not cached, just without from_entity,
            // unlike the group branch.
            DuduContact fromEntity = contactCacheManager.getDuduContact(from);
            if (fromEntity != null) {
                intent.putExtra("from_entity", fromEntity);
            }
        }
        app.startActivity(intent);
    }

    /**
     * 打开新的朋友列表
     *
     * @param context
     */
    synchronized void openNewFriendList(Context context) {
        // Opens only when the call status is Idle; otherwise the tap does nothing.
        if (CallState.getInstance().getStatus() == CallState.Status.Idle) {
            Intent intent = new Intent(context, RemoteContactsActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("contact_list_type", ContactListType.NEW_FRIEND);
            app.startActivity(intent);
        }
    }


}
