/*
 * Language choice for a selection list. It pairs a display name with a language code and a country
 * code, plus selected and follow-system flags. Equality and hashing use only the two codes, so
 * items for the same locale match whatever their name or flags.
 */
package me.torrenor.mobileedu.bean;

import java.util.Locale;

public class MultiLanguageItem {

    private String displayName;
    private String languageCode;
    private String countryCode;
    private boolean selected;
    private boolean followSystem;

    public MultiLanguageItem() {
    }

    /**
     * Leaves displayName null and both flags false.
     */
    public MultiLanguageItem(String languageCode, String countryCode) {
        this.countryCode = countryCode;
        this.languageCode = languageCode;
    }

    /**
     * Copies the codes from the JVM default locale at construction time, so the item keeps that
     * locale even if the default changes later.
     */
    public MultiLanguageItem(String displayName, boolean selected) {
        this.displayName = displayName;
        this.selected = selected;
        Locale locale = Locale.getDefault();
        this.languageCode = locale.getLanguage();
        this.countryCode = locale.getCountry();
    }

    public MultiLanguageItem(String displayName, String languageCode, String countryCode, boolean selected){
        this.displayName = displayName;
        this.languageCode = languageCode;
        this.countryCode = countryCode;
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isFollowSystem() {
        return followSystem;
    }

    public void setFollowSystem(boolean followSystem) {
        this.followSystem = followSystem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiLanguageItem that = (MultiLanguageItem) o;

        // displayName, selected and followSystem are left out, so toggling selection does not
        // change equality.
        return languageCode.equals(that.languageCode) && countryCode.equals(that.countryCode);

    }

    @Override
    public int hashCode() {
        // Combines the same two codes as equals with the usual 31 multiplier, so items that are
        // equal always get equal hash codes.
        int result = languageCode.hashCode();
        result = 31 * result + countryCode.hashCode();
        return result;
    }


}
