/*
 * Image message holder for group chats that overrides only the long-press menu title, returning
 * the name of the group given to setGroup, or null if none was set.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;

import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.androidannotations.annotations.EViewHolder;

@EViewHolder
public class GroupChatImageViewHolder extends ImageViewHolder implements IGroupSetter{

    public GroupChatImageViewHolder(View itemView) {
        super(itemView);
    }


    private DuduGroup group;

    @Override
    public void setGroup(DuduGroup group) {
        this.group = group;
    }



    @Override
    protected String getPopMenuTitle(DuduMessage message){
        return group == null ? null: group.getGroupName();
    }

}
