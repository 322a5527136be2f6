/*
 * Places group video call members on a shared surface. memberJoin adds a new member to the
 * inherited members list while holding that list's lock. getVideoRects chooses a layout from the
 * member count and computes tile rectangles from the inherited surfaceWidth, surfaceVideoHeight
 * and padding. One member gets a centred square, two sit side by side, three share one row, four
 * and five put three on top with the rest centred below, and six or more get two rows of three.
 */
package me.torrenor.mobileedu.activity.view;

import android.graphics.Rect;

import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;

@EBean
public class GroupVideoPreview extends BaseGroupVideoPreview {

	@Override
    public boolean memberJoin(int id, boolean self, String costumeName, boolean costumeEnable) {
    	// Locks the members list, so a join cannot interleave with other code that holds the same
    	// lock.
    	synchronized (members) {

        	Utils.debugFormat("GroupVideoPreview memberJoin id : %d,costumeName : %s", id,costumeName);
            // The own id is recorded even when the member is already listed.
            if (self) myInnnerId = id;
            // A duplicate id is not added and returns false, leaving invalidate unchanged.
            if(getMemberInfo(id) == null) {
            	// the local member is always kept first
            	if (self) members.add(0, new MemberInfo(id, self,costumeName,costumeEnable));
            	else members.add(new MemberInfo(id, self,costumeName,costumeEnable));
            	
            	Utils.debugFormat("GroupVideoPreview memberSize %d", members.size());	
            	
            	// Set only when a member was actually added.
            	invalidate = true;
            	return true;
            }
            return false;
		}
    }
	
	@Override
	public Rect[] getVideoRects(MemberInfo[] members) {

		Rect[] rects = null;
		// Zero members fall to the default branch and get an empty array. More than six members
		// still get only six rectangles, so extra members have no tile. The count argument is
		// ignored by the 3-, 4- and 5-member layouts.
		switch (members.length) {
		case 1: {
			rects = getVideoRects1();
			break;
		}
		case 2: {
			rects = getVideoRects2();
			break;
		}
		case 3: {
			rects = getVideoRects3(members.length);
			break;
		}
		case 4: {
			rects = getVideoRects4(members.length);
			break;
		}
		case 5: {
			rects = getVideoRects5(members.length);
			break;
		}
		case 6: {
			rects = getVideoRects6(members.length);
			break;
		}
		default: {
			rects = getVideoRects6(members.length);
			break;
		}
		}

		return rects;
	}
	
	private Rect[] getVideoRects2() {

		// Two columns with three paddings. For example, width 720 and padding 10 give (720 − 30) /
		// 2 = 345, so the tiles span x 10–355 and 365–710.
		int videoWidth = (surfaceWidth - padding * 3) / 2;
		int videoHeight = surfaceVideoHeight - padding * 2;
		Rect[] rects = new Rect[2];
		rects[0] = new Rect(padding, padding, padding + videoWidth, padding
				+ videoHeight);
		rects[1] = new Rect(padding * 2 + videoWidth, padding, surfaceWidth
				- padding, padding + videoHeight);

		return rects;
	}

	private Rect[] getVideoRects5(int count) {
		// With width 720 and padding 10, each tile is (720 − 40) / 3 = 226 wide. The two bottom
		// tiles sit on either side of the centre: 129–355 and 365–591.
		int videoWidth = (surfaceWidth - padding * 4) / 3;
		int videoHeight = (surfaceVideoHeight - padding * 3) / 2;
		Rect[] rects = new Rect[5];

		rects[0] = new Rect(padding, padding, padding + videoWidth, padding
				+ videoHeight);
		rects[1] = new Rect(padding * 2 + videoWidth, padding, padding * 2
				+ videoWidth * 2, padding + videoHeight);
		rects[2] = new Rect(padding * 3 + videoWidth * 2, padding, surfaceWidth
				- padding, padding + videoHeight);
		rects[3] = new Rect(surfaceWidth / 2 - padding / 2 - videoWidth,
				padding * 2 + videoHeight, surfaceWidth / 2 - padding / 2,
				surfaceVideoHeight - padding);
		rects[4] = new Rect(surfaceWidth / 2 + padding / 2,
				padding * 2 + videoHeight, surfaceWidth / 2 + padding / 2
						+ videoWidth, surfaceVideoHeight - padding);

		return rects;

	}

	private Rect[] getVideoRects4(int count) {
		int videoWidth = (surfaceWidth - padding * 4) / 3;
		// Top tiles are square. The fourth tile is centred and stretches down to
		// surfaceVideoHeight − padding, so its height can differ from the top row's.
		int videoHeight = videoWidth;
		Rect[] rects = new Rect[4];

		rects[0] = new Rect(padding, padding, padding + videoWidth, padding
				+ videoHeight);
		rects[1] = new Rect(padding * 2 + videoWidth, padding, padding * 2
				+ videoWidth * 2, padding + videoHeight);
		rects[2] = new Rect(padding * 3 + videoWidth * 2, padding, surfaceWidth
				- padding, padding + videoHeight);
		rects[3] = new Rect(surfaceWidth / 2 - videoWidth / 2,
				padding * 2 + videoHeight, surfaceWidth / 2 + videoWidth / 2,
				surfaceVideoHeight - padding);

		return rects;

	}


	private Rect[] getVideoRects1() {
		// A square whose side is the surface height minus two paddings, centred horizontally.
		// Height 400 and width 720 give side 380 and left edge 170.
		int videoHeight = surfaceVideoHeight - padding * 2;
		int videoWidth = videoHeight;
		Rect[] rects = new Rect[1];
		rects[0] = new Rect((surfaceWidth - videoWidth) / 2, padding,
				(surfaceWidth - videoWidth) / 2 + videoWidth, padding
						+ videoHeight);

		return rects;
	}

	private Rect[] getVideoRects3(int count) {

		int videoWidth = (surfaceWidth - padding * 4) / 3;
		// A 3:4 portrait tile, divided before multiplying: width 226 gives 75 × 4 = 300. offsetY
		// centres the row vertically and goes negative if the tile is taller than the surface.
		int videoHeight = videoWidth / 3 * 4;
		int offsetY = (surfaceVideoHeight - videoHeight) / 2;
		Rect[] rects = new Rect[3];

		rects[0] = new Rect(padding, offsetY, padding + videoWidth, offsetY
				+ videoHeight);
		rects[1] = new Rect(padding * 2 + videoWidth, offsetY, padding * 2
				+ videoWidth * 2, offsetY + videoHeight);
		// The third tile is anchored to the right edge, so the remainder from the integer division
		// ends up in the middle gap.
		rects[2] = new Rect(surfaceWidth - padding - videoWidth, offsetY,
				surfaceWidth - padding, offsetY + videoHeight);

		return rects;
	}

	private Rect[] getVideoRects6(int count) {
		Rect[] rects;

		// Zero members return an empty array and skip the size math.
		if (count == 0)
			rects = new Rect[0];
		else {
			int videoWidth = (surfaceWidth - padding * 4) / 3;
			int videoHeight = (surfaceVideoHeight - padding * 3) / 2;
			rects = new Rect[6];

			rects[0] = new Rect(padding, padding, padding + videoWidth, padding
					+ videoHeight);
			rects[1] = new Rect(padding * 2 + videoWidth, padding, padding * 2
					+ videoWidth * 2, padding + videoHeight);
			rects[2] = new Rect(padding * 3 + videoWidth * 2, padding,
					surfaceWidth - padding, padding + videoHeight);
			rects[3] = new Rect(padding, padding * 2 + videoHeight, padding
					+ videoWidth, surfaceVideoHeight - padding);
			rects[4] = new Rect(padding * 2 + videoWidth,
					padding * 2 + videoHeight, padding * 2 + videoWidth * 2,
					surfaceVideoHeight - padding);
			rects[5] = new Rect(padding * 3 + videoWidth * 2, padding * 2
					+ videoHeight, surfaceWidth - padding, surfaceVideoHeight
					- padding);

		}
		return rects;
	}
	
}
