/*
 * Holds one entry of the server's game list, read from JSON with fastjson and stored as a row by
 * ORMLite.
 */
package me.torrenor.mobileedu.database.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A game the server offers, kept for the game list.
 */
@DatabaseTable(tableName = "GameInfoResult")
public class GameInfoResult {

    public static final String GAME_ID = "game_id";
    public static final String NAME = "name";
    public static final String ICON_URL = "icon_url";

    /**
     * Row key that ORMLite generates on insert; it is separate from the server's gameId.
     */
    @DatabaseField(generatedId = true)
    private int pid;

    /**
     * The server's "id" is kept in its own column with no unique constraint, so the schema accepts
     * two rows with the same game id.
     */
    @JSONField(name = "id")
    @DatabaseField(columnName = GAME_ID)
    private int gameId;

    @JSONField(name = "name")
    @DatabaseField(columnName = NAME)
    private String name;

    @JSONField(name = "icon_url")
    @DatabaseField(columnName = ICON_URL)
    private String iconUrl;

    /**
     * There is no setter, so only ORMLite assigns pid; it is 0 until the row is saved.
     */
    public int getPid() {
        return pid;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
