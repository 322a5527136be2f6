/*
 * Moves the tip fields into and out of an Intent with the "live.tip" action. A sender chains the
 * setters and then calls getIntent_. A receiver calls build and reads the getters. The action is
 * not checked when reading.
 */
package me.torrenor.mobileedu.intent;

import android.content.Intent;

public class TipInfo_
    extends TipInfo
{


    public Intent getIntent_() {
        Intent intent_ = new Intent("live.tip");
        putIntent_(intent_);
        return intent_;
    }

    public void putIntent_(Intent intent_) {
        intent_.putExtra("fixed", fixed);
        intent_.putExtra("clearTip", clearTip);
        // A null tip is still put under the key.
        intent_.putExtra("tip", tip);
    }

    public static me.torrenor.mobileedu.intent.TipInfo_ build(Intent intent_) {
        me.torrenor.mobileedu.intent.TipInfo_ _tipInfo = new me.torrenor.mobileedu.intent.TipInfo_();
        _tipInfo.parseIntent_(intent_);
        return _tipInfo;
    }

    private void parseIntent_(Intent intent_) {
        // Both flags default to false when missing.
        fixed = intent_.getBooleanExtra("fixed", false);
        clearTip = intent_.getBooleanExtra("clearTip", false);
        // Has no default, so a missing extra leaves tip null, unlike the flags, which read as
        // false.
        tip = intent_.getStringExtra("tip");
    }

    public me.torrenor.mobileedu.intent.TipInfo_ setFixed(boolean fixed) {
        this.fixed = fixed;
        return this;
    }

    public boolean isFixed() {
        return fixed;
    }

    public me.torrenor.mobileedu.intent.TipInfo_ setClearTip(boolean clearTip) {
        this.clearTip = clearTip;
        return this;
    }

    public boolean isClearTip() {
        return clearTip;
    }

    public me.torrenor.mobileedu.intent.TipInfo_ setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public String getTip() {
        return tip;
    }

}
