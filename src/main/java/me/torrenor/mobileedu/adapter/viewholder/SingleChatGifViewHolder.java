/*
 * GIF message row for one-to-one chats: setContact stores the chat partner, and the popup menu
 * title is that partner's display name, or null until a contact has been set.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.androidannotations.annotations.EViewHolder;

@EViewHolder
public class SingleChatGifViewHolder extends GifViewHolder implements IContactSetter {

    private DuduContact contact;

    public SingleChatGifViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    @Override
    protected String getPopMenuTitle(DuduMessage message) {
        return contact==null?null:contact.getShowName();
    }
}
