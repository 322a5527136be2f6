/*
 * Creates a SingleChatListAdapter with its injected fields set from the given context, and makes
 * notifyItemChangedUi run on the main thread.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.MessageSnapUtils_;

public class SingleChatListAdapter_ extends SingleChatListAdapter
{

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;
    private Object view_;

    private SingleChatListAdapter_(Context context, Object view)
    {
        super();
        context_ = context;
        view_ = view;
        init_();
    }

    public static SingleChatListAdapter_ getInstance_(Context context, Object view)
    {
        return new SingleChatListAdapter_(context, view);
    }

    public static SingleChatListAdapter_ getInstance_(Context context)
    {
        return getInstance_(context, null);
    }

    private void init_()
    {
        userInfoSp = new UserInfoSP_(context_);
        app = MainApp_.getInstance();
        context = context_;
        dbHandler = DBHandler_.getInstance_(context_, this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(context_, this);
    }

    /**
     * Replaces every injected field, including the preferences, database and snapshot helpers,
     * with ones built from the new context.
     */
    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }

    @Override
    public void notifyItemChangedUi(final int pos)
    {
        // Posting lets callers on any thread ask for a row refresh; the refresh runs later, not
        // before this method returns, using the position captured now.
        handler_.post(new Runnable()
        {
            @Override
            public void run()
            {
                SingleChatListAdapter_.super.notifyItemChangedUi(pos);
            }
        });
    }

}
