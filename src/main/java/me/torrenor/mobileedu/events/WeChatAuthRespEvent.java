package me.torrenor.mobileedu.events;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * The answer of a WeChat sign-in request; data is the response passed in.
 */
public class WeChatAuthRespEvent extends BaseEvent<SendAuth.Resp> {

    public WeChatAuthRespEvent(SendAuth.Resp resp) {
        setData(resp);
    }
}
