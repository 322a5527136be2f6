/*
 * Handles callbacks from the Xiaomi push SDK: command results and pass-through messages. When a
 * register command result arrives, its first argument is taken as the device token and handed to
 * the push handler under channel code "7". Other commands are ignored. A pass-through message only
 * wakes the app by starting the message and call services, without reading its payload.
 */
package me.torrenor.mobileedu.pushreceiver;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import me.torrenor.mobileedu.MessageService_;
import me.torrenor.mobileedu.call.CallService_;
import me.torrenor.mobileedu.handler.PushHandler_;
import me.torrenor.mobileedu.handler.interfaces.IPushHandler;
import me.torrenor.mobileedu.util.Utils;

/**
 * 接收小米推送的消息与命令结果。
 * 命令则是在客户端调用register/unregister/setAccount等方法后，返回结果的回调。
 */
public class XiaomiPushReceiver extends PushMessageReceiver {
    /**
     * 接收服务器命令执行结果，注册成功时上报token
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        IPushHandler pushHandler = PushHandler_.getInstance_(context);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or shorter than needed, so a missing entry becomes null
        // instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            Utils.debug("XiaomiPush token " + cmdArg1);
            // On register, cmdArg1 is the token; it is null if the SDK sent no arguments, and it
            // is passed on as is.
            pushHandler.updateToken("7", cmdArg1);
        }
    }

    /**
     * 接收透传消息：收到后启动消息与通话服务
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        Utils.debug("Push receive xiaomi push");
        // Starting both services is the whole reaction; nothing from the message itself is used.
        MessageService_.intent(context).start();
        CallService_.intent(context).start();
    }
}
