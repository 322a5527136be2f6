/*
 * Handles token and message callbacks from the Huawei push agent. A new token goes to the push
 * handler under key "6", the key PushServiceFactory maps to HuaweiPushService_. A message is
 * decoded as UTF-8 JSON into a PushMessage. The "message_notice" action shows an offline-message
 * notification. The "call_notice" action shows an incoming-call notification and opens
 * MainActivity asking it to reconnect. MessageService is then started whatever the action.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.palmwin.proxy.JsonProxy;

import java.io.UnsupportedEncodingException;

import me.torrenor.mobileedu.MessageService_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.handler.PushHandler_;
import me.torrenor.mobileedu.model.PushMessage;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.Utils;

public class HuaweiPushReceiver extends PushEventReceiver {

	@Override
	public void onToken(Context context, String token) {
		
		// Key "6" ties the token to the Huawei entry in PushServiceFactory's map.
		PushHandler_.getInstance_(context).updateToken("6", token);
		Utils.debugFormat("HuaweiPush onToken %s", token);
		super.onToken(context, token);
	}

	@Override
	public void onPushMsg(Context context, byte[] msg, String paramString) {
		Utils.debugFormat("HuaweiPush onPushMsg ");
		String content = null;
		PushMessage message = null;
		try {
			// Only UnsupportedEncodingException is caught; if it occurs, message stays null, both
			// branches below are skipped and only the service start still runs.
			content = new String(msg, "utf-8");
			message = JsonProxy.fromJson(content, PushMessage.class);
			Utils.debugFormat("HuaweiPush onPushMsg  action:%s", message.getAction());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An action matching neither string skips both branches and sends no notification.
		if (message != null && "message_notice".equals(message
				.getAction())) {
			NotifyUtils_.getInstance_(context)
					.sendOfflineMsgDoneNotification(context);

		} else if (message != null && "call_notice".equals(message
				.getAction())) {
			NotifyUtils_.getInstance_(context).sendIncomingNotification(
					message.getSender());

			MainActivity_.intent(context)
					.needReconnect(true)
					.flags(272629760).start();
		}
		// Runs after either branch or neither, so the message service is started for every message
		// that gets this far.
		MessageService_.intent(context).start();
		// The parent handler runs only after this class has finished its own handling.
		super.onPushMsg(context, msg, paramString);
	}
	
	
}
