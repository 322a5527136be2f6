/*
 * Declares the FaceModelSP keys: a model version starting at 0, an unzip success flag starting
 * false, and a current template download address that is empty until stored.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface FaceModelSP {
    /**
     * 模型当前版本
     */
    @DefaultInt(0)
    int version();

    /**
     * 是否解压成功
     */
    @DefaultBoolean(false)
    boolean unzipSuccess();

    /**
     * 当前使用的模型下载地址
     */
    @DefaultString("")
    String templateUrl();
}
