package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * WeChat sign-in data. No field is read or written yet.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface WeChatInfoSp {
}
