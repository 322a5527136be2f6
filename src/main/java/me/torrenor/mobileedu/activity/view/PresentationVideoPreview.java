/*
 * Lays out and renders a single row of member videos for presentation mode. Members join into the
 * shared members list; the member whose id matches presentId goes first, both on join and in
 * membersOrder. getVideoRects centres the rectangles for the current members using six fixed-width
 * slots. The base class asks this class for each video object, reusing one whose member id matches
 * (its rectangle changes through an animation) or else building a new one with a solid background
 * and an inset video frame.
 */
package me.torrenor.mobileedu.activity.view;

import android.graphics.Rect;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.IPresentationVideoPreview;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;

/**
 * 一行最多6个视频，水平居中排列，宽度为 (宽度-padding*7)/6，高度为 高度-padding*2
 */
@EBean
public class PresentationVideoPreview extends BaseGroupVideoPreview implements
		IPresentationVideoPreview {
	/**
	 * Row capacity: the slot width in getVideoRects and getVideoRect divides the surface into this
	 * many columns.
	 */
	public static final int MAX_VIDEO=6;

 	/**
 	 * Id of the presenting member, compared in memberJoin and membersOrder; -1 until setPresentId
 	 * is called.
 	 */
 	int presentId = -1;

	@Override
	public boolean memberJoin(int id, boolean self, String costumeProject, boolean enableCostume) {
		// Locks members so concurrent joins cannot both pass the duplicate check or interleave
		// their inserts.
		synchronized (members) {
			Utils.debugFormat("PresentationVideoPreview memberJoin %d", id);

			boolean result = false;

			// A second join with an id already present changes nothing and returns false.
			if (getMemberInfo(id) == null) {
				Utils.debug("memberJoin id: " + id);
				// The presenter is inserted at index 0 even after others joined; everyone else is
				// appended in join order.
				if (id == presentId) {// 演示者置顶
					members.add(0, new MemberInfo(id, self, costumeProject, enableCostume));
				} else {
					members.add(new MemberInfo(id, self, costumeProject, enableCostume));
				}
				Utils.debugFormat("PresentationVideoPreview memberSize %d", members.size());
				// Flags the layout as stale so the next render pass rebuilds the video rectangles.
				invalidate = true;
				result = true;
			}

			return result;
		}
	}


	@Override
	public Rect[] getVideoRects(MemberInfo[] members) {
		Rect[] rects;

		// A null array yields an empty array, not null, so callers can loop without a check.
		if (members == null) {
			Utils.debugFormat("PresentationVideoPreview getVideoRects members is null.");
			rects = new Rect[0];
		} else {
			rects = new Rect[members.length];
			// Slot width from six columns and seven paddings. Example with surfaceWidth 720 and
			// padding 12: (720 - 84) / 6 = 106.
			int width = (surfaceWidth - padding * 7) / 6;

			int sum = width * members.length + (padding * (members.length - 1));
			int space = surfaceWidth - sum;
			// Centres the used slots. With 3 members: sum = 318 + 24 = 342, space = 378, leftSide
			// = 189. With 6 members leftSide is 12, equal to the padding.
			int leftSide = space / 2;
			for (int i = 0; i < members.length; i++) {
				rects[i] = getVideoRect(i, leftSide);
			}
		}

		return rects;
	}

	private Rect getVideoRect(int index, int leftSide) {
		int width = (surfaceWidth - padding * 7) / 6;
		int height = surfaceHeight - padding * 2;

		// Slot i ends at leftSide + width*(i+1) + padding*i. With leftSide 189, width 106 and
		// padding 12: slot 0 spans 189–295 and slot 1 spans 307–413, a 12 px gap.
		int right = leftSide + width * (index + 1) + padding * index;
		int left = right - width;

		int top = padding;
		// Each slot takes the full surface height less one padding top and bottom: 200 high gives
		// top 12, bottom 188.
		int bottom = top + height;
		return new Rect(left, top, right, bottom);
	}

	@Override
	public GroupVideoPreviewObject newVideoObject(MemberInfo memberInfo, Rect originRect, Rect scaledRect) {
		GroupVideoPreviewObject videoObj = new GroupVideoPreviewObject();
		videoObj.setOriginRect(originRect);
		videoObj.setScaledRect(scaledRect);
		//复制成员信息
		videoObj.setMemberInfo(new MemberInfo(memberInfo.getId(), memberInfo.isSelf(), memberInfo.getCostumeName(), memberInfo.isCostumeEnabled()));

		Utils.debugFormat("BaseGroupVideoPreview newVideoObject %s", memberInfo.toString());

		loadBackground(videoObj);

		//视频frame向内缩进1dp
		int indent = (int) context.getResources().getDimension(R.dimen.one_dp);
		Rect frameRect = new Rect(originRect.left + indent, originRect.top + indent,
				originRect.right - indent, originRect.bottom - indent);
		//大图占用
		loadBigVideo(videoObj, frameRect);
		//大图显示
		videoObj.getVideoFrame().setActive(true);

		return videoObj;
	}

	@Override
	public GroupVideoPreviewObject tryFindReuseVideoObject(MemberInfo memberInfo, Rect originRect, Rect scaledRect, List<GroupVideoPreviewObject> reuseSet) {
		GroupVideoPreviewObject videoObj = getReuseObjectById(reuseSet, memberInfo.getId());
		// An object is reused only if one with this member id exists in reuseSet and still has a
		// video frame; otherwise null is returned.
		if (videoObj != null && videoObj.getVideoFrame() != null) {
			Utils.debugFormat("BaseGroupVideoPreview reuse view %d", videoObj.getMemberInfo().getId());
			// A running animation is finished and taken off the renderer first, so the new
			// rect-change animator does not compete with it.
			if (videoObj.getAnimator() != null) {
				videoObj.getAnimator().onEnd();
				videoRenderer.removeAnimator(videoObj.getAnimator());
			}


			playVideoObjectRectChangeAnimator(videoObj, originRect, scaledRect);

			videoObj.addToRenderer(videoRenderer);

			videoObj.setMemberInfo(memberInfo);

			return videoObj;
		}

		return null;
	}

	@Override
	protected void loadBackground(GroupVideoPreviewObject videoObj) {
		// Background is a solid rectangle in color_2 at the object's originRect, sized against the
		// full surface, and is added to the renderer at once.
		videoObj.setBackground(new GLSolidRectFrame(videoRenderer,
				surfaceWidth, surfaceHeight,
				videoObj.getOriginRect(), context.getResources().getColor(R.color.color_2)));
		videoObj.getBackground().addToRenderer(videoRenderer);
	}


	public int getPresentId() {
		return presentId;
	}

	@Override
	public void setPresentId(int presentId) {
		this.presentId = presentId;
	}

	@Override
	protected int getColor() {
		return context.getResources().getColor(R.color.bg_ppt_bottom_video);
	}

	@Override
	public void membersOrder(List<MemberInfo> memberInfoList){ // 排序
		// Collections.sort is stable, so only the presenter moves to the front; all other members
		// keep their relative order.
		Collections.sort(memberInfoList, new Comparator<MemberInfo>() {
			@Override
			public int compare(MemberInfo memberInfo1, MemberInfo memberInfo2) {
				// Returns 0 for any pair without the presenter, which is what keeps the others in
				// place.
				int result = 0;
				if (memberInfo1.getId() == presentId) {
					result = -1;
				} else if (memberInfo2.getId() == presentId) {
					result = 1;
				}
				return result;
			}
		});

	}
}
