package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Set when new "people you may know" arrived.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface PeopleYouMayKnowSp {
    @DefaultBoolean(false)
    boolean newPeople();
}
