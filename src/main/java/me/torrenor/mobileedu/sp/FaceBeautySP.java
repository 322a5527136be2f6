/*
 * Declares the FaceBeautySP keys. The flags isDefault and enable start true, and the dialog and
 * set flags start false. The four levels default to 15, 12, 12 and 10, the template index to 1,
 * and the template value to an empty string.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface FaceBeautySP {

    /**
     * isDefault reads true while nothing has been saved.
     */
    @DefaultBoolean(true)
    boolean isDefault();

    @DefaultBoolean(true)
    boolean enable();

    /**
     * 亮度
     */
    @DefaultInt(15)
    int lightLevel();

    @DefaultInt(12)
    int colorLevel();

    @DefaultInt(12)
    int epoLevel();

    /**
     * 瘦脸
     */
    @DefaultInt(10)
    int thinLevel();

    /**
     * 是否已经显示过弹窗
     */
    @DefaultBoolean(false)
    boolean hasShowDialog();

    @DefaultBoolean(false)
    boolean isNotShowAgain();

    @DefaultBoolean(false)
    boolean isSet();

    /**
     * 模板索引
     */
    @DefaultInt(1)
    int templateIndex();

    /**
     * 模板值
     */
    @DefaultString("")
    String templateValue();
}
