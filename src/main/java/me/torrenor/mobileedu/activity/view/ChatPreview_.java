/*
 * Subclass of ChatPreview that fills its injected fields and moves its two costume project loads
 * onto a background executor. getInstance_ always makes a new object. init_ creates a new
 * CostumSP_ for the context, takes the app singleton and fetches the other helpers with this
 * object as their root. loadPeerCostumeProject and loadMyCostumeProject return at once and run the
 * parent method later as a task.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.CostumeActions_;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.ImagePackage_;

import org.androidannotations.api.BackgroundExecutor;

public class ChatPreview_
    extends ChatPreview
{

    private Context context_;
    private Object view_;

    private ChatPreview_(Context context, Object rootView) {
        context_ = context;
        view_ = rootView;
        init_();
    }

    public static ChatPreview_ getInstance_(Context context, Object rootView) {
        return new ChatPreview_(context, rootView);
    }

    public static ChatPreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Every call, including those from rebind, makes a fresh CostumSP_ and fetches each helper
     * again for the current context.
     */
    private void init_() {
        costumSp = new CostumSP_(context_);
        app = MainApp_.getInstance();
        myImagePackage = ImagePackage_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        dbProjectFactory = DBProjectFactory_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        costumHandler = CostumHandler_.getInstance_(context_, this);
        costumeAction = CostumeActions_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadPeerCostumeProject() {
        // The task has an empty id, no delay and the method name as its serial key. Tasks sharing
        // a serial run one at a time in order, so peer loads don't overlap each other, while the
        // local load uses another key and may run alongside.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadPeerCostumeProject") {


            @Override
            public void execute() {
                try {
                    ChatPreview_.super.loadPeerCostumeProject();
                } catch (Throwable e) {
                    // A throwable from the parent method goes to the default uncaught handler with
                    // the worker thread, so it does not stay inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadMyCostumeProject() {
        // Same scheme as the peer load, under its own serial key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadMyCostumeProject") {


            @Override
            public void execute() {
                try {
                    ChatPreview_.super.loadMyCostumeProject();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
