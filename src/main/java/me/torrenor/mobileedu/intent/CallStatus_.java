/*
 * Moves the call-status flags into and out of an Intent. A sender chains the setters and then
 * calls getIntent_, which creates the Intent with the action and fills it through putIntent_. A
 * receiver calls build on an incoming Intent and reads the is-getters. putIntent_ can also fill an
 * Intent the caller already has.
 */
package me.torrenor.mobileedu.intent;

import android.content.Intent;

public class CallStatus_
    extends CallStatus
{


    public Intent getIntent_() {
        Intent intent_ = new Intent("live.call.status");
        putIntent_(intent_);
        return intent_;
    }

    public void putIntent_(Intent intent_) {
        // The keys, including the spelling "forground", must match those read in parseIntent_.
        intent_.putExtra("systemCall", systemCall);
        intent_.putExtra("forground", forground);
        intent_.putExtra("pickup", pickup);
    }

    /**
     * The action is not checked; each call returns a new object holding the parsed values.
     */
    public static me.torrenor.mobileedu.intent.CallStatus_ build(Intent intent_) {
        me.torrenor.mobileedu.intent.CallStatus_ _callStatus = new me.torrenor.mobileedu.intent.CallStatus_();
        _callStatus.parseIntent_(intent_);
        return _callStatus;
    }

    private void parseIntent_(Intent intent_) {
        // Every flag defaults to false, so a missing extra cannot be told apart from false.
        systemCall = intent_.getBooleanExtra("systemCall", false);
        forground = intent_.getBooleanExtra("forground", false);
        pickup = intent_.getBooleanExtra("pickup", false);
    }

    public me.torrenor.mobileedu.intent.CallStatus_ setSystemCall(boolean systemCall) {
        this.systemCall = systemCall;
        return this;
    }

    public boolean isSystemCall() {
        return systemCall;
    }

    public me.torrenor.mobileedu.intent.CallStatus_ setForground(boolean forground) {
        this.forground = forground;
        return this;
    }

    public boolean isForground() {
        return forground;
    }

    public me.torrenor.mobileedu.intent.CallStatus_ setPickup(boolean pickup) {
        this.pickup = pickup;
        return this;
    }

    public boolean isPickup() {
        return pickup;
    }

}
