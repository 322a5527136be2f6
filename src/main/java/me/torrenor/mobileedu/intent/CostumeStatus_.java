/*
 * Moves the open flag into and out of an Intent with the "live.costume.status" action: getIntent_
 * builds it and build reads it back.
 */
package me.torrenor.mobileedu.intent;

import android.content.Intent;

public class CostumeStatus_
    extends CostumeStatus
{


    public Intent getIntent_() {
        // The same literal as CostumeStatus.ACTION; the two must be kept equal.
        Intent intent_ = new Intent("live.costume.status");
        putIntent_(intent_);
        return intent_;
    }

    public void putIntent_(Intent intent_) {
        intent_.putExtra("open", open);
    }

    public static me.torrenor.mobileedu.intent.CostumeStatus_ build(Intent intent_) {
        me.torrenor.mobileedu.intent.CostumeStatus_ _costumeStatus = new me.torrenor.mobileedu.intent.CostumeStatus_();
        _costumeStatus.parseIntent_(intent_);
        return _costumeStatus;
    }

    private void parseIntent_(Intent intent_) {
        // A missing extra reads as false.
        open = intent_.getBooleanExtra("open", false);
    }

    public me.torrenor.mobileedu.intent.CostumeStatus_ setOpen(boolean open) {
        this.open = open;
        return this;
    }

    public boolean isOpen() {
        return open;
    }

}
