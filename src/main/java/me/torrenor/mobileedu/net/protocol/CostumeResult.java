/*
 * Carries the parsed "costumes" array; getCostumes returns it as held, or null when the answer
 * lacks it.
 */
package me.torrenor.mobileedu.net.protocol;

import me.torrenor.mobileedu.database.entity.CostumeTable;

/**
 * The costumes the server offers.
 */
public class CostumeResult extends BaseResult {
    private CostumeTable[] costumes;

    public CostumeTable[] getCostumes() {
        return costumes;
    }
}
