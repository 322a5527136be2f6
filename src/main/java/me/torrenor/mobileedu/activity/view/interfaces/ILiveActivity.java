/*
 * Contract for the live call activity as its views see it. It covers call control (start, recall,
 * finish, hang up and close) and switching between live, voice and chat. It also carries tip
 * display, keyboard and emoji panel notices, and alpha or visibility settings for the entry
 * buttons, the costume and the video.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.events.CallSceneInfo;

public interface ILiveActivity {

    void setCanPauseLiveOnActivityPause(boolean pause);

    void setEntryButtonAlpha(float alpha);

    void setSingleChatTop(int top);

    void back2live();

    void closeLive();

    void switchToRecordVideo(String content);

    void setBeauty(float value);

    int getOffset();

    void hideLivePreviewContainerView();

    void setContact(DuduContact contact);

    /**
     * Query only. The action that switches to voice is switch2voice further down, which
     * capitalizes its name differently.
     */
    boolean isSwitch2voice();

    void showBeautyEntryButton(int visibility);

    boolean isCalling();

    void setEntryButtonVisibility(int visibility);

    void setNeedSendMessage(boolean b);

    void onKeyBoardHide();

    void onKeyBoardShow();

    /**
     * 处理场景状态改变
     */
    void processSceneStatus(CallSceneInfo callSceneInfo);


    /**
     * 重新给对方打电话
     */
    void reCall();

    /**
     * 结束通话
     */
    void finishCall();

    /**
     * 挂断电话
     */
    void hangupLive();

    void showCallPreviewView(DuduContact contact);


    /**
     * Starts a call to the given contact, with an extra string argument.
     */
    void startCall(String string, DuduContact contact);

    /**
     * 显示顶部短信息提示
     *
     * @param error
     */
    void showShortAlertTip(String error);

    /**
     * 隐藏信息提示框
     */
    void clearFixTip();

    /**
     * 隐藏信息提示框
     *
     * @param errorCode
     */
    void hideTextTips(String errorCode);


    String getNickname();

    String getFrom();

    /**
     * Counterpart of showCallPreviewView, which takes the contact to show.
     */
    void hideCallPreviewView();

    /**
     * OpenGL线程是否进行中
     *
     * @param b
     */
    void setOpenglRunning(boolean b);

    boolean needCamera();

    void switch2voice();

    /**
     * 切换到聊天界面
     */
    void switch2Chat();

    void cancelRecord();

    void cancelGaussBlurAnim();

    void cancelCostumeClick();

    void setSwitchEvent();

    /**
     * @describe：就是直接关闭表情布局，也会跟着把键盘收起来而已。
     */
    void onEmojiPanelShow();

    /**
     * Counterpart of onEmojiPanelShow. Both are notices without arguments.
     */
    void onEmojiPanelHide();

    void setMyCostumeAlpha(float alpha);

    void setVideoAlpha(float alpha);
}
