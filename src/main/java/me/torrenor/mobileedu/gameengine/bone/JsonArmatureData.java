/*
 * Serializable holder for one armature from skeleton JSON: its name plus arrays of skins, bones,
 * animations and slot entries. It only stores parsed values; each skin entry is the input to
 * DBSkin.parseSkin.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

class JsonArmatureData implements Serializable{
	private String name;
	private JsonSkinData[] skin;
	private JsonBoneData[] bone;
	private JsonAnimationData[] animation;
	private JsonSlotEntryData[] slot;
	public JsonAnimationData[] getAnimation() {
		return animation;
	}
	public void setAnimation(JsonAnimationData[] animation) {
		this.animation = animation;
	}
	public JsonBoneData[] getBone() {
		return bone;
	}
	public void setBone(JsonBoneData[] bone) {
		this.bone = bone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public JsonSkinData[] getSkin() {
		return skin;
	}
	public void setSkin(JsonSkinData[] skin) {
		this.skin = skin;
	}
	public JsonSlotEntryData[] getSlot() {
		return slot;
	}
	public void setSlot(JsonSlotEntryData[] slot) {
		this.slot = slot;
	}
	
	
}
