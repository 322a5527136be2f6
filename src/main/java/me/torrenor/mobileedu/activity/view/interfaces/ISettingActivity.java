/*
 * Empty marker interface for the settings activity. It declares no methods.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface ISettingActivity {
}
