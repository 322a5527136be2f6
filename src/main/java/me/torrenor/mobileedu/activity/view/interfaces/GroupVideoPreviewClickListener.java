package me.torrenor.mobileedu.activity.view.interfaces;

/**
 * Separate from the nested listener in IGroupVideoPreview, which passes a MemberInfo instead of an
 * index and flags.
 */
public interface GroupVideoPreviewClickListener {

    /**
     * 点击显示之时，一个占位View的点击事件回调
     *
     * @param index
     * @param hasMember
     * @param showMode  0 摄像头 1 动漫 2 空
     */
    void onPreviewClick(int index, boolean hasMember, int showMode);

}
