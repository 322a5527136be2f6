package me.torrenor.mobileedu.net.protocol;

/**
 * WeChat's answer to a user-info request.
 */
public class WeChatUserInfo {
}
