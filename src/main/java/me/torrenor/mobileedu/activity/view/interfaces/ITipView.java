/*
 * Tip view that attaches to a parent, shows either plainly or below an anchor, hides, and reports
 * whether it is showing.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface ITipView {

    void showBelow(View anchor);

    void show();

    void hide();

    void add(ViewGroup parent);

    void remove();

    boolean isShow();

}
