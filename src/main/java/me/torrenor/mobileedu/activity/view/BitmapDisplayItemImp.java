/*
 * Extends GLBitmapFrame into a bitmap frame for the OpenGL renderer that also holds an integer
 * state and a two-stage active flag, and tells registered listeners about changes to them. The
 * constructors pass one bitmap or an array of bitmaps, the surface size, a border rectangle and an
 * optional base point straight to GLBitmapFrame. setState and getState write and read the state
 * directly, while setStateChange only informs the state callbacks. setActiveChange moves the
 * pending newActive value into the frame's active flag before storing the requested value, so the
 * active flag lags one request behind.
 */
package me.torrenor.mobileedu.activity.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.activity.view.interfaces.ActiveChangeCallBack;
import me.torrenor.mobileedu.activity.view.interfaces.IDisplayItem;
import me.torrenor.mobileedu.activity.view.interfaces.StateChangeCallBack;
import me.torrenor.mobileedu.gameengine.opengl.BitmapData;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.util.FuncList;

public class BitmapDisplayItemImp extends GLBitmapFrame implements IDisplayItem {
    @State
    private int state = 0;
    /**
     * Pending active value; setActiveChange copies it into the frame's active flag on the next
     * change, while setNewActive writes both at once.
     */
    private boolean newActive;

    /**
     * Plain ArrayLists, so adding the same callback twice keeps both entries.
     */
    private List<StateChangeCallBack> stateChangeCallBackList = new ArrayList<>();
    private List<ActiveChangeCallBack> activeChangeCallBackList = new ArrayList<>();

    public BitmapDisplayItemImp(GLBaseRenderer baseRenderer, @NonNull BitmapData bitmap, int surfaceWidth, int surfaceHeight, Rect borderRect) {
        super(baseRenderer, bitmap, surfaceWidth, surfaceHeight, borderRect);
    }

    public BitmapDisplayItemImp(GLBaseRenderer baseRenderer, @NonNull BitmapData bitmap, int surfaceWidth, int surfaceHeight, Rect borderRect, Point basePoint) {
        super(baseRenderer, bitmap, surfaceWidth, surfaceHeight, borderRect, basePoint);
    }

    public BitmapDisplayItemImp(GLBaseRenderer baseRenderer, @NonNull BitmapData[] bitmap, int surfaceWidth, int surfaceHeight, Rect borderRect) {
        super(baseRenderer, bitmap, surfaceWidth, surfaceHeight, borderRect);
    }

    public BitmapDisplayItemImp(GLBaseRenderer baseRenderer, @NonNull BitmapData[] bitmap, int surfaceWidth, int surfaceHeight, Rect borderRect, Point basePoint) {
        super(baseRenderer, bitmap, surfaceWidth, surfaceHeight, borderRect, basePoint);
    }

    @Override
    public void setState(@State int newState) {
        state = newState;
    }

    @Override
    public @State int getState() {
        return state;
    }

    @Override
    public void addStateChangeCallBack(StateChangeCallBack stateChangeCallBack) {
        stateChangeCallBackList.add(stateChangeCallBack);
    }

    @Override
    public void addActiveChangeCallBack(ActiveChangeCallBack activeChangeCallBack) {
        activeChangeCallBackList.add(activeChangeCallBack);
    }

    @Override
    public void setStateChange(@State int newState) {
        // Callbacks receive the stored state as the old value and newState as the new one, and
        // nothing is called when the two are equal; the stored state is not changed here, so
        // setState must be called to change it.
        if (newState != state) {
            FuncList.from(stateChangeCallBackList).iterate(callback -> callback.stateChangeCallBack(state, newState, this));
        }
    }

    @Override
    public void setActiveChange(boolean active) {
        // Example: active false, pending false, setActiveChange(true) applies the old pending
        // false, stores true and notifies (false, true); a second call with true applies true and
        // notifies (true, true); a third call matches both flags and does nothing.
        if (isActive() != active || newActive != active) {
            super.setActive(newActive);
            newActive = active;
            // isActive() here reads the value just set by super.setActive, which is the previous
            // pending value, not the requested one.
            FuncList.from(activeChangeCallBackList).iterate(callback -> callback.activeChange(isActive(), active, this));
        }
    }

    @Override
    public boolean isNewActive() {
        return newActive;
    }

    /**
     * Sets the pending and the actual flag together, so a later setActiveChange with the same
     * value matches both and fires no callbacks.
     */
    public  void setNewActive(boolean newActive){
        this.newActive = newActive;
        setActive(newActive);
    }

    /**
     * Returns the list itself, so changes made through it change which callbacks fire.
     */
    public List<StateChangeCallBack> getStateChangeCallBackList() {
        return stateChangeCallBackList;
    }

    /**
     * Replaces the list by reference; passing null would make the next add or change notification
     * fail.
     */
    public void setStateChangeCallBackList(List<StateChangeCallBack> stateChangeCallBackList) {
        this.stateChangeCallBackList = stateChangeCallBackList;
    }

    public List<ActiveChangeCallBack> getActiveChangeCallBackList() {
        return activeChangeCallBackList;
    }

    public void setActiveChangeCallBackList(List<ActiveChangeCallBack> activeChangeCallBackList) {
        this.activeChangeCallBackList = activeChangeCallBackList;
    }
}
