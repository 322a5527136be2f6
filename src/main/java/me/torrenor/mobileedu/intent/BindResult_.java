/*
 * Moves the bind-result extras into and out of an Intent. A sender chains the setters and then
 * calls getIntent_, which creates the Intent with the action and fills it through putIntent_. A
 * receiver passes an incoming Intent to build and reads the values through the getters.
 */
package me.torrenor.mobileedu.intent;

import android.content.Intent;

import com.handwin.im.UserInfo;

public class BindResult_
    extends BindResult
{


    public Intent getIntent_() {
        Intent intent_ = new Intent("me.torrenor.mobilecg_bind_result");
        putIntent_(intent_);
        return intent_;
    }

    public void putIntent_(Intent intent_) {
        // These key strings must match the ones read in parseIntent_, or values will silently fall
        // back to defaults.
        intent_.putExtra("status", status);
        intent_.putExtra("userInfo", userInfo);
        intent_.putExtra("success", success);
    }

    /**
     * The Intent's action is not checked, so the extras of any Intent are read.
     */
    public static me.torrenor.mobileedu.intent.BindResult_ build(Intent intent_) {
        me.torrenor.mobileedu.intent.BindResult_ _bindResult = new me.torrenor.mobileedu.intent.BindResult_();
        _bindResult.parseIntent_(intent_);
        return _bindResult;
    }

    private void parseIntent_(Intent intent_) {
        // Missing extras give 0, null and false, so an absent status reads the same as a status of
        // 0.
        status = intent_.getIntExtra("status", 0);
        // Read back with getSerializableExtra and cast; a missing extra gives null.
        userInfo = ((UserInfo) intent_.getSerializableExtra("userInfo"));
        success = intent_.getBooleanExtra("success", false);
    }

    public me.torrenor.mobileedu.intent.BindResult_ setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public me.torrenor.mobileedu.intent.BindResult_ setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public me.torrenor.mobileedu.intent.BindResult_ setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

}
