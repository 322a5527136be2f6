/*
 * Adds IDisplayItem bookkeeping to a DBProject: a stored state, a pending active flag and two
 * listener lists. setState and setStateChange are independent: the first stores a value without
 * notifying, and the second notifies without storing, passing the stored value as the old state.
 * setActiveChange applies the previously pending flag to setActive and keeps the new one as
 * pending, so the real active flag trails requests by one call. setNewActive sets both flags
 * together.
 */
package me.torrenor.mobileedu.activity.view;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.activity.view.interfaces.ActiveChangeCallBack;
import me.torrenor.mobileedu.activity.view.interfaces.IDisplayItem;
import me.torrenor.mobileedu.activity.view.interfaces.StateChangeCallBack;
import me.torrenor.mobileedu.gameengine.bone.DBProject;
import me.torrenor.mobileedu.gameengine.bone.JsonDragonBonesData;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.FuncList;

public class DBProjectDisplayItemImp extends DBProject implements IDisplayItem {
    @IDisplayItem.State
    private int state = 0;
    /**
     * Pending active value, compared with isActive() to decide whether setActiveChange acts at
     * all.
     */
    private boolean newActive;
    private List<StateChangeCallBack> stateChangeCallBackList = new ArrayList<>();
    private List<ActiveChangeCallBack> activeChangeCallBackList = new ArrayList<>();

    public DBProjectDisplayItemImp(Costume mCostume, Rect mObjectRect, Point mAnchor, JsonDragonBonesData bonesData, boolean isSyncTextureAndActive, GLBaseRenderer mAm) throws Exception {
        super(mCostume, mObjectRect, mAnchor, bonesData, isSyncTextureAndActive, mAm);
    }

    public DBProjectDisplayItemImp(Costume mCostume, Rect mObjectRect, JsonDragonBonesData bonesData, boolean isSyncTextureAndActive, GLBaseRenderer mAm) throws Exception {
        super(mCostume, mObjectRect, bonesData, isSyncTextureAndActive, mAm);
    }

    @Override
    public void setState(@IDisplayItem.State int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void addStateChangeCallBack(StateChangeCallBack callBack) {
        stateChangeCallBackList.add(callBack);
    }

    @Override
    public void addActiveChangeCallBack(ActiveChangeCallBack callBack) {
        activeChangeCallBackList.add(callBack);
    }

    @Override
    public void setStateChange(@IDisplayItem.State int state) {

        FuncList.from(stateChangeCallBackList)
                .iterate(callback -> callback.stateChangeCallBack(this.state, state, this));
    }

    @Override
    public void setActiveChange(boolean active) {
        // Example: active is false, pending is false, and true is requested. setActive(false)
        // runs, pending becomes true and listeners get (false, true). On the same request again,
        // active is still false, so setActive(true) runs and listeners get (true, true). A third
        // identical request does nothing.
        if (isActive() != active || newActive != active) {
            this.setActive(newActive);
            newActive =active;
            FuncList.from(activeChangeCallBackList)
                    .iterate(callback -> callback.activeChange(isActive(), active, this));
        }
    }

    @Override
    public boolean isNewActive() {
        return newActive;
    }

    /**
     * Sets the pending and real flags to the same value without notifying, so a later
     * setActiveChange with that value is skipped.
     */
    public void setNewActive(boolean newActive) {
        this.newActive = newActive;
        this.setActive(newActive);
    }

    /**
     * Returns the live list, so adding to it registers listeners just as addStateChangeCallBack
     * does.
     */
    public List<StateChangeCallBack> getStateChangeCallBackList() {
        return stateChangeCallBackList;
    }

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
