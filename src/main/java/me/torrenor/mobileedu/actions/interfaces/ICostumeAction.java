/*
 * Declares checking for a costume update by version string, reading costume data and dividing a
 * Costume's JSON file; all three return void.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.model.Costume;

public interface ICostumeAction {
    void checkCostumeUpdate(final String version);

    void readCostumeData();

    void divideJsonFile(Costume costume);
}
