/*
 * Contract for a displayed item. It holds a State of CENTER, BIG or SMALL, an alpha, an active
 * flag with a separate new-active query, and a border rectangle. It also takes registrations for
 * state-change and active-change callbacks.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.graphics.Rect;
import android.support.annotation.IntDef;

public interface IDisplayItem {

    int CENTER = 0, BIG = 1, SMALL = 2;  // State 常量

    @IntDef({CENTER, BIG, SMALL})
    @interface State {
    }

    void setState(@State int newState);

    @State
    int getState();

    void setStateChange(@State int oldState);

    void setAlpha(float alpha);

    void setActiveChange(boolean activeChange);

    void addStateChangeCallBack(StateChangeCallBack callBack);

    void addActiveChangeCallBack(ActiveChangeCallBack callBack);

    boolean isActive();

    boolean isNewActive();

    void setActive(boolean active);

    void setBorderRect(Rect rect);

    Rect getBorderRect();

}
