/*
 * Serializable holder for one animation as parsed from skeleton JSON: its name, duration, play
 * count and its bone, slot and frame tracks. It only stores values; each slot track is a
 * JsonAnimSlotData, which DBSlotAnimation expands into per-frame lists.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

class JsonAnimationData implements Serializable{

	private int duration;
	private int playTimes;
	private String name;
	private JsonAnimBoneData[] bone;
	private JsonAnimSlotData[] slot;
	private JsonFrameData[] frame;


	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getPlayTimes() {
		return playTimes;
	}
	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public JsonAnimBoneData[] getBone() {
		return bone;
	}
	public void setBone(JsonAnimBoneData[] bone) {
		this.bone = bone;
	}
	public JsonAnimSlotData[] getSlot() {
		return slot;
	}
	public void setSlot(JsonAnimSlotData[] slot) {
		this.slot = slot;
	}
	public JsonFrameData[] getFrame() {
		return frame;
	}
	public void setFrame(JsonFrameData[] frame) {
		this.frame = frame;
	}

}
