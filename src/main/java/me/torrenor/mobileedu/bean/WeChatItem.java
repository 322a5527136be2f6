/*
 * Share target that sends resultContent as plain text to one fixed package and activity.
 */
package me.torrenor.mobileedu.bean;

public class WeChatItem extends ThirdPartyItem {

	@Override
	public void action() {
		String activity = "com.tencent.mm.ui.tools.ShareImgUI";
		sendTxt("com.tencent.mm", activity, resultContent);
	}
}
