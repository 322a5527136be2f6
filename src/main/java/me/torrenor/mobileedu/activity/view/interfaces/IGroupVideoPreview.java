package me.torrenor.mobileedu.activity.view.interfaces;

import java.util.List;

import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.voip.VoipImage;

public interface IGroupVideoPreview extends IOpenGLView {

    void render(VoipImage voipImage, boolean isCostume);

    void setGroupVideoPreviewClickListener(GroupVideoPreviewClickListener listener);

    void setPadding(int left,int top);

    /**
     * 初始化一个组视频时用
     *
     * @param members
     */
    void refreshAllMembers(List<MemberInfo> members);

    /**
     * 有成员加入
     *
     * @param accId
     * @param isCostume
     * @param nickname  用于显示上的称呼，目前是成员的接入码
     * @return true/false 是否成功
     */
    boolean memberJoin(int accId, boolean isCostume, String nickname, boolean memberCameral);

    /**
     * 有成员离开
     *
     * @param accId
     * @return
     * */
    boolean memberLeave(int accId);

    /**
     * 成员摄像头状态变化
     *
     * @param accId
     * @param on
     */
    void memberCameraStateChanged(int accId, boolean on);

    /**
     * costumeId goes with isCostume, and isEmpty is a separate flag.
     */
    void memberUpdate(int accId, boolean isCostume, String costumeId, boolean isEmpty);

    /**
     * 所有成员离开
     * @return 所有成员是否都离开
     */
    boolean allMembersLeave();

    void groupCallFinish();

    /**
     * index is a slot position, not an accId, unlike memberJoin and memberLeave.
     */
    MemberInfo getMemberInfo(int index);

    /**
     * 获得当前演讲者的个数
     * @return 演讲者个数
     */
    int getCurrentActorCount();

    /**
     * Nested type that hides the top-level GroupVideoPreviewClickListener, so the simple name
     * resolves to this one inside this interface and its implementors.
     */
    interface GroupVideoPreviewClickListener {
        void onPreviewClick(int position, MemberInfo info);
    }
}
