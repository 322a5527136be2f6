/*
 * Builds SceneActions instances with concrete collaborators. Every getInstance_ call creates a new
 * object, and the constructor stores the context and view before init_ fills the inherited fields.
 * netHandler is first set to a NetHandler_ instance and then replaced by the
 * NetHandlerRetryInvocationHandler wrapper around it, so later calls go through the wrapper.
 * rebind swaps the context and reruns init_, which replaces every collaborator with one built from
 * the new context.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.NetworkUtils_;

public class SceneActions_ extends SceneActions {

    private Context context_;

    private Object view_;

    private SceneActions_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static SceneActions_ getInstance_(Context context, Object view) {
        return new SceneActions_(context, view);
    }

    public static SceneActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // This must follow the previous line, because the wrapper is built around the plain
        // instance assigned there.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
