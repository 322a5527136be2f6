/*
 * Extends MessageService with a static intent builder, field wiring and thread routing for two of
 * its methods. onCreate runs init_ before the parent's onCreate, so MessageService.onCreate
 * already sees the preferences, the app reference and all helpers assigned, and afterInject has
 * already run. init_ takes the app from MainApp_.getInstance, and it wraps netHandler in the same
 * way MainApp_ does. showOfOfflineMessages is posted to the main looper. handleTcpDisconnect is
 * queued on BackgroundExecutor with a 5-second delay.
 */
package me.torrenor.mobileedu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.actions.ConversationActions_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.JsonHandler_;
import me.torrenor.mobileedu.handler.LogService_;
import me.torrenor.mobileedu.handler.PushHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.StatusSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.CallUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyMessageUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.TimeUtils_;
import me.torrenor.mobileedu.util.UtilsImpl_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Suppresses Android lint's warning that this Service subclass is not declared in the manifest.
 */
@SuppressLint("Registered")
public class MessageService_
    extends MessageService
{

    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * The builder targets MessageService_ rather than MessageService, so a service started through
     * it runs init_ and has its fields filled.
     */
    public static MessageService_.IntentBuilder_ intent(Context context) {
        return new MessageService_.IntentBuilder_(context);
    }

    /**
     * systemAction and systemActions are two separate fields, and each is assigned from its own
     * SystemActions_.getInstance_ call.
     */
    private void init_() {
        serverSp = new ServerSP_(this);
        statusSp = new StatusSP_(this);
        sessionSp = new SessionSP_(this);
        userInfoSp = new UserInfoSP_(this);
        langSP = new LangSP_(this);
        universalSp = new UniversalSP_(this);
        // This reads the static set by MainApp_.onCreate. Android creates the Application before
        // any Service, so in a normal run the value is already set at this point.
        app = MainApp_.getInstance();
        userHandler = UserHandler_.getInstance_(this, this);
        duduMessageActions = DuduMessageActions_.getInstance_(this, this);
        systemAction = SystemActions_.getInstance_(this, this);
        device = Device_.getInstance_(this, this);
        dbHandler = DBHandler_.getInstance_(this, this);
        mTimeUtils = TimeUtils_.getInstance_(this, this);
        network = NetworkUtils_.getInstance_(this, this);
        jsonUtils = JsonUtils_.getInstance_(this, this);
        imageUtils = ImageUtils_.getInstance_(this, this);
        pushHandler = PushHandler_.getInstance_(this, this);
        systemStatus = SystemStatus_.getInstance_(this, this);
        utils = UtilsImpl_.getInstance_(this, this);
        notifyUtils = NotifyUtils_.getInstance_(this, this);
        systemActions = SystemActions_.getInstance_(this, this);
        logService = LogService_.getInstance_(this, this);
        cameraHandler = CameraHandler_.getInstance_(this, this);
        conversationActions = ConversationActions_.getInstance_(this, this);
        languageUtils = LanguageUtils_.getInstance_(this, this);
        jsonHandler = JsonHandler_.getInstance_(this, this);
        callUtils = CallUtils_.getInstance_(this, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(this, this);
        imService = IMService_.getInstance_(this, this);
        notifyMessageUtils = NotifyMessageUtils_.getInstance_(this, this);
        eventSender = EventSender_.getInstance_(this, this);
        netHandler = NetHandler_.getInstance_(this, this);
        // netHandler is replaced by the object from NetHandlerRetryInvocationHandler.newInstance,
        // so service calls on netHandler pass through that wrapper.
        netHandler = (INetHandler)NetHandlerRetryInvocationHandler.newInstance(netHandler);
        afterInject();
    }

    public void onCreate() {
        // The order is the reverse of MainApp_: the fields are wired first, so the parent's
        // onCreate can use them.
        init_();
        super.onCreate();
    }

    public void showOfOfflineMessages(final int number) {
        // number is captured as final so that the Runnable can read it later on the main thread.
        handler_.post(new Runnable() {


            public void run() {
                MessageService_.super.showOfOfflineMessages(number);
            }
        }
        );
    }

    public void handleTcpDisconnect() {
        // The task is tagged "tcp_disconnect" and runs the parent's handler only after a 5000 ms
        // delay, not at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("tcp_disconnect", 5000, "") {


            public void execute() {
                try {
                    MessageService_.super.handleTcpDisconnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * The self-referencing type parameter lets the inherited builder methods return IntentBuilder_
     * for chaining.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<MessageService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MessageService_.class);
        }

    }

}
