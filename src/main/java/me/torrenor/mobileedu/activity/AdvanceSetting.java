package me.torrenor.mobileedu.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.adapter.SystemInfoAdapter_;
import me.torrenor.mobileedu.model.SystemInfo;
import me.torrenor.mobileedu.util.Utils;

/**
 * The hidden debug page (six taps on the privacy page's title): the app version, the signed-in
 * user, the server in use and the device, as name and value rows.
 */
public class AdvanceSetting extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        SystemInfoAdapter_ adapter = SystemInfoAdapter_.getInstance_(this);
        list.setAdapter(adapter);

        List<SystemInfo> infos = new ArrayList<>();
        infos.add(new SystemInfo(getString(R.string.report_app_ver), Utils.getVersionName(this)));
        infos.add(new SystemInfo("uid", userInfoSp.uid().get()));
        infos.add(new SystemInfo("server", HostAction_.getInstance_(this).getHostUrl()));
        infos.add(new SystemInfo(getString(R.string.report_sys_ver), Build.VERSION.RELEASE));
        infos.add(new SystemInfo(getString(R.string.report_model_number), Build.MODEL));
        adapter.setDatas(infos);
    }
}
