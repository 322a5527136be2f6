/*
 * Declares the update check: an update type for an ApkVersion, optionally forced, the remote
 * version, and a per-version decision.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.constant.UpdateType;
import me.torrenor.mobileedu.model.ApkVersion;

public interface IUpdate {

    UpdateType checkUpdate(ApkVersion apkVersion, boolean force);

    ApkVersion getRemoteVersion();

    boolean shouldUpdate(String version);
}
