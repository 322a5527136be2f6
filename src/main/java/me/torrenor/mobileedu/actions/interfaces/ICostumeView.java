/*
 * Receives costume results for display: the list of CostumeTable rows, a downloading notice, and
 * the success or failure of an update for a version, with success also carrying isForceUpdate.
 */
package me.torrenor.mobileedu.actions.interfaces;

import java.util.List;

import me.torrenor.mobileedu.database.entity.CostumeTable;

public interface ICostumeView {
    void showCostumes(final List<CostumeTable> costumeTableList);

    void costumeDownloading();

    void costumeUpdateSuccess(String version, boolean isForceUpdate);

    void costumeUpdateFail(String version);
}
