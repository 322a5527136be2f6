/*
 * Network error tip that adds nothing beyond the ITipView contract.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface INetworkErrorView extends ITipView {

}
