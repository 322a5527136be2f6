package me.torrenor.mobileedu.net.protocol;

/**
 * WeChat's answer to an access-token request.
 */
public class WeChatAccessTokenResult {
}
