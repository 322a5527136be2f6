/*
 * Closes against a FragmentActivity, with a flag for whether back triggered it.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.support.v4.app.FragmentActivity;

public interface IClosable {

    void close(FragmentActivity activity, boolean isByBack);

}
