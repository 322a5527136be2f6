/*
 * Models a share target that passes text to another installed app. setItem stores the launch
 * Context, display icon, label and a follow-up resource, and setContent stores the text. Each
 * subclass's action() picks a package and activity and hands them, with that text, to sendTxt.
 * setItem must run before action(), because sendTxt launches through the stored context.
 */
package me.torrenor.mobileedu.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.util.Utils;

public abstract class ThirdPartyItem {
	
	protected String packageName;
	protected String resultContent;
	protected Context context;

	private int thirdpartyIconResource;  
	private String thirdpartyName;        
	private int nextResource;  
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setContent(String content) {
		this.resultContent = content;
	}
	
	public void setItem(Context context, int thirdpartyIconResource, String thirdpartyName, int nextResource) {
		this.context = context;
		this.thirdpartyIconResource = thirdpartyIconResource;
		this.thirdpartyName = thirdpartyName;
		this.nextResource = nextResource;
	}
	
	public int getNextResource() {
		return nextResource;
	}

	public int getThirdpartyIconResource() {
		return thirdpartyIconResource;
	}
	
	public String getThirdpartyName() {
		return thirdpartyName;
	}
	
	/**
	 * Builds an explicit ACTION_SEND intent of type text/plain aimed at exactly this package and
	 * activity. If the target is not installed or the launch fails, the exception is only logged,
	 * so callers get no sign of failure.
	 */
	public void sendTxt(String packageName, String activity, String message) {
		Intent intent = new Intent();
		ComponentName componetName = new ComponentName(packageName, activity);
		intent.setComponent(componetName );
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			Utils.debug("sendTxt error : "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public abstract void action();
}
