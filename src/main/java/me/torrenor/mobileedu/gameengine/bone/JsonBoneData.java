/*
 * Serializable holder for one bone from skeleton JSON: its name, its transform and the name of its
 * parent bone.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

class JsonBoneData  implements Serializable{
	public JsonBoneData() {
		super();
	}
	public JsonBoneData(JsonTransformData transform, String name) {
		super();
		this.transform = transform;
		this.name = name;
	}
	private String name;
	private JsonTransformData transform;
	/**
	 * The parent bone is referenced by name, not by object, and stays null unless set, including
	 * after the two-argument constructor.
	 */
	private String parent;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public JsonTransformData getTransform() {
		return transform;
	}
	public void setTransform(JsonTransformData transform) {
		this.transform = transform;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	
	
	
}
