/*
 * Share target that sends resultContent as plain text to another fixed package and activity.
 */
package me.torrenor.mobileedu.bean;

public class WhatsAppItem extends ThirdPartyItem {

	@Override
	public void action() {
		String activity = "com.whatsapp.ContactPicker";
		sendTxt("com.whatsapp", activity, resultContent);
	}
}
