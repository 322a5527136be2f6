package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Home-screen shortcut state. No field is read or written yet.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface ShortcutSP {
}
