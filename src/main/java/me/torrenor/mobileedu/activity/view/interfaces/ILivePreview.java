/*
 * Extends the live preview contract with a touch handler shaped like View.OnTouchListener, costume
 * toggling, the peer face position and live start handling.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface ILivePreview extends IAbstractLivePreview {

    boolean onTouch(View v, MotionEvent event);

    void costumeOnOff();

    void autoOpenCostumeWhenCameraClose();

    void setPeerFacePosition(int position);

    boolean isInited();

    void switchToLive();

    void handleStartLiving();
}
