/*
 * Declares device and app information getters returning strings or ints, plus screen size in dp
 * for an Activity.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.app.Activity;

public interface IDevice {
	public String getDeviceModel();

	public String getDeviceManufacturer();

	public String getDeviceDevice();

	public String getOsVersion();

	public int getVersionCode();

	public String getVersionName();

	public String getPhoneNumber();

	public String getIMSI();
	
	public String getMNC();

	public String getIMEI();

	public String getIpAddress();

	/**
	 * Unlike the other getters, both dp-size methods need an Activity, as they depend on a window
	 * rather than the device alone.
	 */
	public int getWidthMaxDp(Activity activity);

	public int getHeightMaxDp(Activity activity);
}
