/*
 * Third-party item whose action forwards to onLocalContactClick on the findContactEvent listener,
 * which is bound from the surrounding context.
 */
package me.torrenor.mobileedu.bean;

import me.torrenor.mobileedu.fragment.events.IFindContactEvent;

import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EBean;

@EBean
public class ContactItem extends ThirdPartyItem {

    @ContextEvent
    IFindContactEvent findContactEvent;

    @Override
    public void action() {
        findContactEvent.onLocalContactClick();
    }
}
