package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Groups to pick, each with a check mark. The group's select status holds the choice: 1 picked,
 * 0 not, 2 picked for good (it cannot be changed).
 */
@EBean
public class GroupsSelectAdapter extends BaseAdapter {

    @RootContext
    Context context;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    private final List<DuduGroup> datas = new ArrayList<>();

    /**
     * Replaces the groups with a copy of the given list.
     */
    public void setData(List<DuduGroup> groups) {
        datas.clear();
        datas.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public DuduGroup getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position of the group, or -1.
     */
    public int getPosition(DuduGroup group) {
        return datas.indexOf(group);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_groups, parent, false);
        }
        DuduGroup group = datas.get(position);
        CGImageView avatar = (CGImageView) view.findViewById(R.id.iv_group_avatar);
        TextView name = (TextView) view.findViewById(R.id.txt_group_name);
        avatar.loadThumb(group.getAvatarUrl());
        name.setText(faceUtils.getFaceTextImage(group.getGroupName(), name));
        setCheckIcon(view, group.getSelectStatus());
        return view;
    }

    /**
     * Stores the choice on the group and changes the check mark of its row at once.
     */
    public void performGroupSelect(View view, int position, boolean isSelected) {
        DuduGroup group = datas.get(position);
        group.setSelectedStatus(isSelected ? 1 : 0);
        if (view != null) {
            setCheckIcon(view, group.getSelectStatus());
            animUtils.scaleButton(view.findViewById(R.id.contact_action_layout), null);
        }
    }

    /**
     * Clears the choice; view is the group's row, or null when the row is off screen.
     */
    public void performGroupUnSelect(View view, DuduGroup group) {
        group.setSelectedStatus(0);
        if (view != null) {
            setCheckIcon(view, 0);
        }
    }

    private void setCheckIcon(View view, int selectStatus) {
        ImageView img = (ImageView) view.findViewById(R.id.contact_action_thumb);
        if (selectStatus == 1) {
            img.setBackgroundResource(R.drawable.ic_contact_select);
        } else if (selectStatus == 0) {
            img.setBackgroundResource(R.drawable.ic_check_normal);
        } else {
            img.setBackgroundResource(R.drawable.ic_check_fixed);
        }
        img.setEnabled(selectStatus == 0 || selectStatus == 1);
    }
}
