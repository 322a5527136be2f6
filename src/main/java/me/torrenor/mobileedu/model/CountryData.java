package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A country of the country list (countries.json): its id, ISO abbreviation, calling code and its
 * names in English and in its own language.
 */
public class CountryData {

    @JSONField(name = "id")
    private int id;

    @JSONField(name = "abb")
    private String abb;

    @JSONField(name = "code")
    private int code;

    @JSONField(name = "name_en")
    private String nameEn;

    @JSONField(name = "name_local")
    private String nameLocal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAbb() {
        return abb;
    }

    public void setAbb(String abb) {
        this.abb = abb;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameLocal() {
        return nameLocal;
    }

    public void setNameLocal(String nameLocal) {
        this.nameLocal = nameLocal;
    }

    /**
     * Takes every value of a newer copy of this country, so objects already handed out see it.
     */
    public void setNewData(CountryData newData) {
        this.id = newData.id;
        this.abb = newData.abb;
        this.code = newData.code;
        this.nameEn = newData.nameEn;
        this.nameLocal = newData.nameLocal;
    }
}
