/*
 * Stand-in: AndroidAnnotations' HasViews, as the public 3.3.2 api jar has it but with findViewById generic, as
 * View and Activity declare it from Android 8 on (this source shadows the jar's class). With the jar's plain
 * View findViewById(int), a View or an Activity subclass would not implement it on the Android 15 API.
 */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {
    <T extends View> T findViewById(int id);
}
