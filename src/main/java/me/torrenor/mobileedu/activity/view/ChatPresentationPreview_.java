/*
 * Subclass that builds ChatPresentationPreview objects and fills their injected fields by hand.
 * Each getInstance_ call makes a new object. init_ sets the context and fetches the four helpers
 * from their own getInstance_ factories, with this object passed as their root.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;

import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;

public class ChatPresentationPreview_
    extends ChatPresentationPreview
{

    private Context context_;
    private Object view_;

    private ChatPresentationPreview_(Context context, Object rootView) {
        context_ = context;
        view_ = rootView;
        init_();
    }

    public static ChatPresentationPreview_ getInstance_(Context context, Object rootView) {
        return new ChatPresentationPreview_(context, rootView);
    }

    public static ChatPresentationPreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
        dbProjectFactory = DBProjectFactory_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        costumHandler = CostumHandler_.getInstance_(context_, this);
    }

    /**
     * Only the context changes; the root view is kept. init_ runs again, so all four helpers are
     * fetched again for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
