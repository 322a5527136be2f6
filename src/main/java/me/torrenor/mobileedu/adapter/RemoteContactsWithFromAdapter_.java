/*
 * Builds RemoteContactsWithFromAdapter with its context, database handler and user preferences
 * filled in. getInstance_ creates the object, whose constructor runs init_, and rebind swaps the
 * context and reruns init_, so the handler and preferences are recreated for the new context.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

/**
 * Sets the injected fields of RemoteContactsWithFromAdapter from the context given at creation. Every call of
 * getInstance_ makes a new instance.
 */
public class RemoteContactsWithFromAdapter_
        extends RemoteContactsWithFromAdapter {

    private Context context_;
    private Object view_;

    private RemoteContactsWithFromAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static RemoteContactsWithFromAdapter_ getInstance_(Context context, Object view) {
        return new RemoteContactsWithFromAdapter_(context, view);
    }

    public static RemoteContactsWithFromAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * onClick reads both dbHandler and userInfoSp to decide whether a tap sends a request, so they
     * must be set here before any row is tapped.
     */
    private void init_() {
        context = context_;
        dbHandler = DBHandler_.getInstance_(context_, this);
        userInfoSp = new UserInfoSP_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
