/*
 * An at tag that refers to a contact by uid and displays as "@name". setContact fills id, name and
 * alt from a contact. getDisplayContent starts from the stored name, or alt when the name is
 * empty, lets a contact found by uid override it, and appends a space.
 */
package me.torrenor.mobileedu.richedit;

import android.text.TextUtils;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.util.StringUtil;

public class TagAt extends RichEditTag{
    
    public static final String ATTR_ID = "id";
    public static final String ATTR_NAME = "name";
    
    public TagAt() {
        super(Tags.AT);
    }

    public TagAt setContact(DuduContact contact) {
        setAttribute(ATTR_ID, contact.getDuduUid());
        // Name and alt are escaped here because getDisplayContent and the base class unescape
        // them.
        setAttribute(ATTR_NAME, StringUtil.escapeXml(contact.getShowName()));
        setAttribute(ATTR_ALT, StringUtil.escapeXml("@"+contact.getShowName()));
        return this;
    }

    @Override
    public String getDisplayContent() {
        String content = null;
        String name = getAttribute(ATTR_NAME);
        if(!TextUtils.isEmpty(name)) {
            content = "@"+StringUtil.unescapeXml(name);
        }else {
            content = super.getDisplayContent();
        }
        // 按uid查到联系人时，优先使用其当前显示名称
        String uid=getAttribute(ATTR_ID);
        // The lookup runs on every call and goes through the application instance rather than a
        // passed-in context.
        DuduContact mDuduContact= UserHandler_.getInstance_(MainApp_.getInstance()).getUserInfo(uid);
        if (mDuduContact != null) {
            content='@'+mDuduContact.getShowName();
        }

        // The trailing space is part of the returned content, so AtSpan measures and draws it too.
        return content+" ";
    }
}
