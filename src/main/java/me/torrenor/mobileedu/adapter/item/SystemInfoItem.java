package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.model.SystemInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one SystemInfo entry as a pair of text views, copying its name and value straight into
 * them. bind does not use position, so each row depends only on its data object.
 */
@EViewGroup(R.layout.item_sys_info)
public class SystemInfoItem extends RelativeLayout {


    @ViewById(R.id.txt_info_name)
    TextView txtInfoName;

    @ViewById(R.id.txt_info_value)
    TextView txtInfoValue;

    public SystemInfoItem(Context context) {
        super(context);
    }

    public void bind(int position, SystemInfo data) {
        txtInfoName.setText(data.getName());
        txtInfoValue.setText(data.getValue());
    }

}
