/*
 * Image chat row for one-to-one chats. It keeps the contact given through setContact and uses that
 * contact's display name as the title of the message's pop-up menu, or null before any contact is
 * set.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.androidannotations.annotations.EViewHolder;

@EViewHolder
public class SingleChatImageViewHolder extends ImageViewHolder implements IContactSetter {

    private DuduContact contact;

    public SingleChatImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    @Override
    protected String getPopMenuTitle(DuduMessage message) {
        return contact == null ? null : contact.getShowName();
    }
}
