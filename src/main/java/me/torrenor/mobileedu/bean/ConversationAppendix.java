/*
 * Fixed conversation-list entry built from a name and a type code rather than from stored data. It
 * has an empty id and is never top or group. The type code chooses its modify time and swipe icon.
 */
package me.torrenor.mobileedu.bean;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.sp.ConversationShareTimeSp_;

public class ConversationAppendix implements BaseConversation {

    String conversationName = "";
    int type = -1;
    ConversationShareTimeSp_ conversationShareTimeSp;
    public ConversationAppendix(String conversationName, int type) {
        this.conversationName = conversationName;
        this.type = type;
        conversationShareTimeSp = new ConversationShareTimeSp_(MainApp_.getInstance());
    }

    @Override
    public String getConversationId() {
        return "";
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getConversationName() {
        return conversationName;
    }

    @Override
    public long getModifyTime() {
         // Only type 3 reads the last share time from preferences. Any other type returns
         // Long.MIN_VALUE, which is smaller than every other long.
         return type == 3 ? conversationShareTimeSp.lastShareTime().get(): Long.MIN_VALUE;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public int getSwipeResource() {
        // Type 3 gives the bubble icon and type 4 the local-contact icon. Every other type,
        // including the default -1, gives the more-video icon.
        return type == 3? R.drawable.ic_conv_drag_bubble : type == 4? R.drawable.ic_drag_local_contact :R.drawable.ic_more_video;
    }
}
