// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMessage.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public WebpageObject mediaObject;
}
