/*
 * Reports costume name and costume-enable changes, each carrying an allRefresh flag.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IGroupVideoView {

    void memberCostumeUpdate(int position, String memberCostumeName, boolean allRefresh);

    void memberCostumeEnableChange(int cnt, boolean enableCostume, boolean allRefresh);
}
