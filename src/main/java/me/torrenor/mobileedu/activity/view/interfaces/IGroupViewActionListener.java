/*
 * Actions pushed to the group view: leaving with an int time value, inviting others, and costume
 * enable toggles.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

/**
 * 在组视频场景下，View与LiveActivity无法直接沟通，需要一个辅助接口，来让LiveActivity的行为传送到View
 */
public interface IGroupViewActionListener {

    void exitGroupVideo(int timeAfterHangupCall);

    void inviteOthers();

    void costumeEnableChanged(boolean costumeEnable);

}
