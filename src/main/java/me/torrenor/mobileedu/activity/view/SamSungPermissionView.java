/*
 * Relative layout filled from the view_samsung_protect layout resource; it adds no behaviour of
 * its own and takes only a context.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_samsung_protect)
public class SamSungPermissionView extends RelativeLayout {

    public SamSungPermissionView(Context context) {
        super(context);
    }

}
