/*
 * Holds one downloadable costume in two roles: the object fastjson builds from the server's JSON,
 * and a row of the CostumeTable table that ORMLite stores. The annotations on each field map it to
 * both a JSON key and a column, so a parsed costume can be saved unchanged. The second constructor
 * copies the costume inside a CostumeInfoResult field by field.
 */
package me.torrenor.mobileedu.database.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobileedu.net.protocol.CostumeInfoResult;

/**
 * A costume the server offers: its name (the row id), version, download URL and hash, and its
 * thumbnail. col_order is the place in the server's list.
 */
@DatabaseTable(tableName = "CostumeTable")
public class CostumeTable {

    /**
     * Column names for building ORMLite queries on this table.
     */
    public static final String ID = "id";
    public static final String VERSION = "version";
    public static final String DOWNLOAD_URL = "download_url";
    public static final String HASHCODE = "hashcode";
    public static final String THUMBNAIL = "thumbnail";
    public static final String INDEX = "col_order";

    /**
     * The primary key, so two costumes with the same id map to one row.
     */
    @JSONField(name = "id")
    @DatabaseField(columnName = ID, id = true)
    private String id;

    @JSONField(name = "version")
    @DatabaseField(columnName = VERSION)
    private int version;

    @JSONField(name = "download_url")
    @DatabaseField(columnName = DOWNLOAD_URL)
    private String downloadUrl;

    @JSONField(name = "hashcode")
    @DatabaseField(columnName = HASHCODE)
    private String hashcode;

    @JSONField(name = "thumbnail")
    @DatabaseField(columnName = THUMBNAIL)
    private String thumbnail;

    /**
     * The one stored field with no JSON key of its own; it holds the position in the server's
     * list.
     */
    @DatabaseField(columnName = INDEX)
    private int index;

    /**
     * ORMLite and fastjson both need a no-argument constructor to create the object before filling
     * its fields.
     */
    public CostumeTable() {
    }

    /**
     * A copy of the costume the server described. The result's costume must be non-null.
     */
    public CostumeTable(CostumeInfoResult result) {
        // The result's costume is also a CostumeTable, so its private fields can be read directly.
        CostumeTable costume = result.getCostume();
        this.id = costume.id;
        this.version = costume.version;
        this.downloadUrl = costume.downloadUrl;
        this.hashcode = costume.hashcode;
        this.thumbnail = costume.thumbnail;
        this.index = costume.index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getHashcode() {
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
