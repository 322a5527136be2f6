package me.torrenor.mobileedu.net.protocol;

import me.torrenor.mobileedu.database.entity.CostumeTable;

/**
 * One costume: where to download it, its version and hash.
 */
public class CostumeInfoResult extends BaseResult {
    private CostumeTable costume;

    public CostumeTable getCostume() {
        return costume;
    }
}
