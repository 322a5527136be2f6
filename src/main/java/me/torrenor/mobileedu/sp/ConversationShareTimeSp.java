/*
 * Declares one stored long, the time of the last share, which reads 0 until it is written.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface ConversationShareTimeSp {
	/**
	 * 上次分享的时间
	 */
	@DefaultLong(0L)
	long lastShareTime();
}
