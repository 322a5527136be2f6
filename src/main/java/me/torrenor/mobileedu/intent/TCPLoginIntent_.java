/*
 * Moves the login result into and out of an Intent. A sender chains setErrorCode and setSuccess,
 * then calls getIntent_. A receiver calls build on an incoming Intent and reads getErrorCode and
 * isSuccess.
 */
package me.torrenor.mobileedu.intent;

import android.content.Intent;

public class TCPLoginIntent_
    extends TCPLoginIntent
{


    public Intent getIntent_() {
        Intent intent_ = new Intent("me.torrenor.mobilecg_login_tcp");
        putIntent_(intent_);
        return intent_;
    }

    public void putIntent_(Intent intent_) {
        // The keys must match those read in parseIntent_.
        intent_.putExtra("errorCode", errorCode);
        intent_.putExtra("success", success);
    }

    public static me.torrenor.mobileedu.intent.TCPLoginIntent_ build(Intent intent_) {
        me.torrenor.mobileedu.intent.TCPLoginIntent_ _tCPLoginIntent = new me.torrenor.mobileedu.intent.TCPLoginIntent_();
        _tCPLoginIntent.parseIntent_(intent_);
        return _tCPLoginIntent;
    }

    private void parseIntent_(Intent intent_) {
        // Missing extras give 0 and false, so an absent code reads the same as code 0.
        errorCode = intent_.getIntExtra("errorCode", 0);
        success = intent_.getBooleanExtra("success", false);
    }

    public me.torrenor.mobileedu.intent.TCPLoginIntent_ setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public me.torrenor.mobileedu.intent.TCPLoginIntent_ setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

}
