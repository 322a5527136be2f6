// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (no WeChat SDK of this
// package is served here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
