/*
 * Third-party share item that passes resultContent to sendTxt with one fixed package and activity.
 */
package me.torrenor.mobileedu.bean;

public class QQItem extends ThirdPartyItem {
    @Override
    public void action() {
        String packageName = "com.tencent.mobileqq";
        String className = "com.tencent.mobileqq.activity.JumpActivity";
        sendTxt(packageName, className, resultContent);
    }
}
