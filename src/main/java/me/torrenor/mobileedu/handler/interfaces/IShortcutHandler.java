/*
 * Declares adding an app launcher shortcut and a call shortcut for one DuduContact.
 */
package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;

public interface IShortcutHandler {

    void addAppLauncherShortcut();

    void addSingleCallShortcut(DuduContact duduContact);

}
