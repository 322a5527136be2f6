/*
 * Switches the group chat among the no-call, live, waiting and incoming video views.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IGroupChatView {
    void showNoGroupVideoCallView();

    void showGroupVideoView();

    void showGroupVideoWaitingView();

    void showGroupVideoIncomingView();
}
