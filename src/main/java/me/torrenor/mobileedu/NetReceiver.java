/*
 * Reacts to a broadcast by checking whether a network is available, then updating IMService and
 * notifying listeners inside the app through LocalBroadcastManager. When a network is available,
 * it passes the device IP and network type to imService, asks hostAction to cache the host IP and
 * broadcasts a network change with is_succ true. Otherwise it stores status 0, reports
 * NETWORK_UNKNOWN to imService, sends net-status and network-change broadcasts with false, and
 * sends the stop-video/audio action. The injected fields are filled only by NetReceiver_, before
 * this onReceive runs.
 */
package me.torrenor.mobileedu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.handwin.im.NetworkType;

import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.interfaces.IHost;
import me.torrenor.mobileedu.sp.StatusSP_;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.INetwork;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Without the NetReceiver_ subclass these injected fields stay null, so that subclass is the class
 * to register as the receiver.
 */
@EReceiver
public class NetReceiver extends BroadcastReceiver {
	@App
    MainApp mApp;
    @Pref
    StatusSP_ statusSp;
	@Bean(Device.class)
	IDevice device;
	
	@Bean(NetworkUtils.class)
	INetwork network;
	
	@Bean(HostAction.class)
	IHost hostAction;
	
	@Bean
	IMService imService;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.debug("NetReceiver in TorreNor. status : "+network.isNetworkAvailable()+" device ip: "+device.getIpAddress());
        if (network.isNetworkAvailable()) {
			imService.setLocalIp(device.getIpAddress());
			imService.setNetwork(true, network.getNetworkType(), device.getIpAddress());
			// The network-change broadcast is sent last, after imService and the host cache have
			// been updated.
			hostAction.cacheHostIP();
            networkChange(context,true);
		}else{
            // The status preference is written only in the offline branch; the online branch
            // leaves it unchanged.
            statusSp.status().put(0);
            imService.setNetwork(false, NetworkType.NETWORK_UNKNOWN, device.getIpAddress());
            // The net-status broadcast is sent only on loss of the network; on reconnect,
            // listeners get only the network-change broadcast.
            sendNetStatusNotification(context, false);
            networkChange(context,false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_stop_video_audio"));
        }
	}
	
	private void sendNetStatusNotification(Context context, boolean isOK) {
    	Intent it = new Intent("me.torrenor.mobilecg_net_status");
    	// Both broadcast actions carry their result under the same "is_succ" key, so receivers
    	// read one key for either action.
    	it.putExtra("is_succ", isOK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(it); 
    }
	
	private void networkChange(Context context,boolean connect){
		Intent it = new Intent("me.torrenor.mobilecg_network_change");
		it.putExtra("is_succ", connect);
		LocalBroadcastManager.getInstance(context).sendBroadcast(it); 
	}

}
