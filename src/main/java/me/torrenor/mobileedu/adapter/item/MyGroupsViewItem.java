/*
 * Shows one group row: the group name with face images substituted, a thumbnail avatar loaded from
 * the group's URL, and a bottom divider.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_my_groups)
public class MyGroupsViewItem extends RelativeLayout {

    @ViewById(R.id.txt_group_name)
    TextView txtGroupName;
    @ViewById(R.id.iv_group_avatar)
    CGImageView groupAvatar;
    @ViewById(R.id.split_bottom)
    View splitBottom;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    public MyGroupsViewItem(Context context) {
        super(context);
    }

    public void bind(DuduGroup dg,boolean isLastPostion) {
        txtGroupName.setText(faceUtils.getFaceTextImage(dg.getGroupName(),txtGroupName));
        groupAvatar.loadThumb(dg.getAvatarUrl());
        // The last row keeps the divider's space but hides it, so no separator is drawn under the
        // final group; every other row shows it.
        splitBottom.setVisibility(isLastPostion?INVISIBLE:VISIBLE);
    }
}
