/*
 * Shows one share target as an icon and a name and handles taps on either view. bind stores the
 * ShareMoreData and the callback, and the click handler reads both later. A tap on an interactive
 * item without a URL is broadcast inside the process for another component to handle. Any other
 * item is shared through shareMoreUtils, and then the optional callback fires.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ShareMoreUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IShareMoreUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewHolder
public class ShareMoreViewHolder extends RecyclerView.ViewHolder {
    @ViewById(R.id.img_share_app)
    ImageView imgShareApp;

    @ViewById(R.id.txt_share_app)
    TextView txtShareApp;

    @App
    MainApp app;

    @RootContext
    Context context;

    @SystemService
    ClipboardManager cmanager;

    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageActions;

    @Bean(ShareMoreUtils.class)
    IShareMoreUtils shareMoreUtils;

    @Bean(DBHandler.class)
    IDBHandler dbhandler;

    @Pref
    UserInfoSP_ userInfoSp;

    private ShareMoreData data;
    private NormalCallback callback;

    public ShareMoreViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(ShareMoreData _data, NormalCallback _callback) {

        // When the layout lacks either view, bind returns before storing anything, so data and
        // callback keep their earlier values.
        if (imgShareApp == null || txtShareApp == null) {
            return;
        }

        this.callback = _callback;
        this.data = _data;

        imgShareApp.setImageResource(data.getResId());
        txtShareApp.setText(data.getAppName());
    }

    @Click({R.id.img_share_app,
            R.id.txt_share_app})
    void shareMoreItemClick() {

        // Interactive items without a URL take the broadcast path instead of shareMoreUtils, and
        // the callback is not fired for them.
        if (data.isInteractive() && data.getUrl() == null) {
            Utils.debug("ShareMore: data.getUrl()==null ");
            clickShareMoreItem(data);
        } else {
            Utils.debug("ShareMore: Normal Share");
            // forward local if not interactive
            if (!data.isInteractive()) {
                forwardToMyself(data.getMessage());
            }
            shareMoreUtils.share(data);

            // The callback is optional and is only fired after shareMoreUtils.share has been
            // called.
            if (callback != null) {
                callback.onCallback();
            }
        }

    }

    private void forwardToMyself(DuduMessage message) {
    }

    private void clickShareMoreItem(ShareMoreData data) {
        // The action string and the share_more_data key must match what the receiver listens for;
        // putExtra only takes the data object if ShareMoreData is Parcelable or Serializable.
        Intent intent = new Intent("me.torrenor.mobilecg_share_more_item_click");
        intent.putExtra("share_more_data", data);
        // LocalBroadcastManager delivers only to receivers registered in this process, and the
        // intent is copied before it is sent.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(intent));
    }

}
