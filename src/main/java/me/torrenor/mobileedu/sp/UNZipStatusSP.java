package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The version of the emoji packs last unzipped; 0 before the first one.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UNZipStatusSP {
    @DefaultInt(0)
    int emojiVersion();
}
