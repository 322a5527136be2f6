/*
 * Subclass of ContactItem that binds findContactEvent to its context. Each getInstance_ builds a
 * new instance, and init_ wraps context_ in a ReflectInterfaceProxy for IFindContactEvent. rebind
 * rebuilds the proxy for a new context.
 */
package me.torrenor.mobileedu.bean;

import android.content.Context;

import me.torrenor.mobileedu.fragment.events.IFindContactEvent;

import org.androidannotations.api.ReflectInterfaceProxy;

public class ContactItem_ extends ContactItem {

    private Context context_;
    private Object rootFragment_;

    private ContactItem_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ContactItem_ getInstance_(Context context, Object rootFragment) {
        return new ContactItem_(context, rootFragment);
    }

    public static ContactItem_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // Calls through findContactEvent are relayed by reflection to context_, so action reaches
        // whatever context this instance was built or last rebound with.
        findContactEvent = ((IFindContactEvent) ReflectInterfaceProxy.newInstance(IFindContactEvent.class, context_));

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
