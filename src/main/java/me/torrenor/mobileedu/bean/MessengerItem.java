/*
 * Third-party share item whose action sends the inherited resultContent as text through sendTxt to
 * one fixed package and activity.
 */
package me.torrenor.mobileedu.bean;

public class MessengerItem extends ThirdPartyItem {
    @Override
    public void action() {
        String packageName = "com.facebook.orca";
        String className = "com.facebook.messenger.intents.ShareIntentHandler";
        sendTxt(packageName, className, resultContent);
    }
}
