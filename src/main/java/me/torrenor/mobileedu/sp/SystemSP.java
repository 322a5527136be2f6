/*
 * Declares five recorder and system values kept between runs. SystemSP_ reads and writes them
 * under the same key names, and uses these defaults for keys not yet stored.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Recorder and system state kept between runs.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SystemSP {
    @DefaultBoolean(false)
    boolean isRecordingBurn();

    /**
     * Empty, not null, until a path is stored.
     */
    @DefaultString("")
    String lastFaceAvatarPath();

    @DefaultInt(0)
    int lastRecordTab();

    @DefaultInt(0)
    int lastShareRecordTab();

    @DefaultBoolean(false)
    boolean needUpdateSecretary();
}
