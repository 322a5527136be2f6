/*
 * A YUV video frame that can act as a display item: it holds a numeric state and a pending "new
 * active" flag, and tells registered callbacks about state and active changes. setState only
 * stores the value, and setStateChange pushes the stored state and the given previous state to
 * each state callback. setActiveChange applies the pending flag to the base frame and then records
 * the given value as the new pending flag. It tells active callbacks only when the base or pending
 * flag differs from the value passed in.
 */
package me.torrenor.mobileedu.activity.view;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.activity.view.interfaces.ActiveChangeCallBack;
import me.torrenor.mobileedu.activity.view.interfaces.IDisplayItem;
import me.torrenor.mobileedu.activity.view.interfaces.StateChangeCallBack;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.util.FuncList;

public class YUVVideoDisplayItemImp extends GLYUVVideoFrame implements IDisplayItem{
    /**
     * Starts at 0 until setState is called, and is only stored, not checked, when set.
     */
    @State
    private int state=0;
    /**
     * Pending active value: setNewActive applies it at once, and setActiveChange applies it and
     * then overwrites it with lastActive.
     */
    private boolean newActive;
    private List<StateChangeCallBack> stateChangeCallBackList=new ArrayList<>();
    private List<ActiveChangeCallBack> activeChangeCallBackList=new ArrayList<>();

    public YUVVideoDisplayItemImp(GLBaseRenderer render, int screenWidth, int screenHeight, Rect userDefinedRegion, int uid) {
        super(render, screenWidth, screenHeight, userDefinedRegion, uid);
    }

    public YUVVideoDisplayItemImp(GLBaseRenderer render, int screenWidth, int screenHeight, Rect userDefinedRegion, Point previousMaxPoint, int uid) {
        super(render, screenWidth, screenHeight, userDefinedRegion, previousMaxPoint, uid);
    }

    @Override
    public void setState(@State int state) {
        this.state = state;
    }

    @Override
    public int getState() {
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
    public void setStateChange(@State int lastState) {
        // Does not change state; each callback gets the current stored state, the lastState
        // argument and this item, in the order they were added.
        FuncList.from(stateChangeCallBackList).iterate(stateChangeCallBack -> stateChangeCallBack.stateChangeCallBack(state,lastState,YUVVideoDisplayItemImp.this));

    }

    @Override
    public void setActiveChange(boolean lastActive) {
        // Example: base inactive, newActive true, lastActive false gives true, so the base is set
        // active, newActive becomes false and callbacks fire. With all three false, nothing
        // happens.
        if (isActive()!=lastActive||newActive!=lastActive){
            super.setActive(newActive);
            newActive=lastActive;
            // Callbacks receive the value isActive() reports after the super.setActive call above,
            // not the value before it.
            FuncList.from(activeChangeCallBackList).iterate(activeChangeCallBack -> activeChangeCallBack.activeChange(isActive(),lastActive,YUVVideoDisplayItemImp.this));
        }
    }

    @Override
    public boolean isNewActive() {
        return newActive;
    }

    public void setNewActive(boolean active) {
        this.newActive=active;
        // Stores the flag and passes it straight to setActive, without notifying the active
        // callbacks.
        setActive(newActive);
    }

    public List<StateChangeCallBack> getStateChangeCallBackList() {
        // Returns the live list, so changes the caller makes alter who is notified.
        return stateChangeCallBackList;
    }

    public void setStateChangeCallBackList(List<StateChangeCallBack> stateChangeCallBackList) {
        // Replaces the list itself; passing null makes a later addStateChangeCallBack throw a
        // NullPointerException.
        this.stateChangeCallBackList = stateChangeCallBackList;
    }

    public List<ActiveChangeCallBack> getActiveChangeCallBackList() {
        return activeChangeCallBackList;
    }

    public void setActiveChangeCallBackList(List<ActiveChangeCallBack> activeChangeCallBackList) {
        this.activeChangeCallBackList = activeChangeCallBackList;
    }



}
