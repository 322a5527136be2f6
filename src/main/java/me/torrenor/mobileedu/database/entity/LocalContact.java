/*
 * Maps a phone contact to the LocalContact table through OrmLite: names, number, country code, a
 * flag, a local id, pinyin keys, an encoded number and a thumbnail URI. The encoded number is
 * derived from the number by Utils.mobileEncode, lowercased, in both the full constructor and
 * setNumber. As a ShowName it supplies a display name built from last and first name, plus pinyin
 * values.
 */
package me.torrenor.mobileedu.database.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import me.torrenor.mobileedu.database.entity.interfaces.ShowName;
import me.torrenor.mobileedu.util.Utils;

@DatabaseTable(tableName = "LocalContact")
public class LocalContact implements Serializable,ShowName{

	/**
	 * The seven constants equal the column names used by the field annotations, including number
	 * and pinyin, which take their field names as column names by default.
	 */
	public static final String LOCAL_ID = "local_id";
	public static final String COUNTRY_CODE = "country_code";
	public static final String IS_DUDU = "dudu_user";
	public static final String NUMBER = "number";
	public static final String NUMBER_ENCODED = "number_encoded";
	public final static String PINYIN = "pinyin";
    public final static String PHOTO_THUMBNAIL_URI = "photo_thumb_uri";

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = -5660700402294273767L;

	@DatabaseField(generatedId = true)
	private int pid;
	@DatabaseField(columnName = "first_name")
	private String firstName;
	@DatabaseField(columnName = "last_name")
	private String lastName;
	@DatabaseField
	private String number;
	@DatabaseField(columnName = "country_code")
	private String countryCode;
	@DatabaseField(columnName = "dudu_user")
	private boolean duduUser;
	@DatabaseField(columnName = "local_id")
	private int localId;
	@DatabaseField
	private String pinyin;
	@DatabaseField(columnName = "pinyin_initial")
	private String pinyinInitial;
	@DatabaseField(columnName = "number_encoded")
	private String numberEncoded;

	@DatabaseField(columnName = "photo_thumb_uri")
	private String photoThumbnailUri;
	
	/**
	 * Checked and enabled states lack DatabaseField, so they are not columns and start as false
	 * and true when a row is loaded, though Java serialization still carries them.
	 */
	private boolean isChecked = false;
	
	private boolean isEnable = true;
	
	public boolean isChecked() {
		return isChecked;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public LocalContact() {
	}

	public LocalContact(String firstName, String lastName, String number, String countryCode, boolean duduUser, int localId, String pinyin, String pinyinInitial ,String photoThumbnailUri) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.number = number;
		this.countryCode = countryCode;
		this.duduUser = duduUser;
		this.localId = localId;

		this.pinyin = pinyin;
		this.pinyinInitial = pinyinInitial;
		// Recomputed here and in setNumber; setNumberEncoded and OrmLite's row loading set the
		// field directly without recomputing.
		this.numberEncoded = Utils.mobileEncode(number).toLowerCase();
		this.photoThumbnailUri = photoThumbnailUri;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
		this.numberEncoded = Utils.mobileEncode(number).toLowerCase();
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public boolean isDuduUser() {
		return duduUser;
	}

	public void setDuduUser(boolean duduUser) {
		this.duduUser = duduUser;
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	@Override
	public String getShowName() {
		// Concatenates last name before first name with no separator, e.g. "Li" and "Ming" give
		// "LiMing".
		return getLastName() + getFirstName();
	}

	@Override
	public String getPinyin() {
		// TextUtils.isEmpty treats null and "" alike, so both return "#" and callers never get an
		// empty value.
		if (TextUtils.isEmpty(pinyin)) {
			return "#";
		}
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public String getPinyinInitial() {
		return pinyinInitial;
	}

	public void setPinyinInitial(String pinyinInitial) {
		this.pinyinInitial = pinyinInitial;
	}

	@Override
	public String toString() {
		return "LocalContact [pid=" + pid + ", firstName=" + firstName
				+ ", lastName=" + lastName + ", number=" + number
				+ ", countryCode=" + countryCode + ", duduUser=" + duduUser
				+ ", localId=" + localId + ", pinyin=" + pinyin
				+ ", pinyinInitial=" + pinyinInitial + ", numberEncoded=" + numberEncoded
				+ ", isChecked=" + isChecked + ", isEnable=" + isEnable+ "]";
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses countryCode, number, lastName and firstName only. Any of the four
		// values may be null.
		if (o instanceof LocalContact) {
			LocalContact c = (LocalContact) o;
			// TextUtils.equals treats two nulls as equal, so contacts lacking the same name part
			// still match; pid and localId may differ between equal contacts.
			if (TextUtils.equals(c.getCountryCode(), this.getCountryCode()) && TextUtils.equals(c.getNumber(), this.getNumber()) && TextUtils.equals(c.getLastName(), this.getLastName())
					&& TextUtils.equals(c.getFirstName(), this.getFirstName())) {
				return true;
			}
			return false;
		}
		return false;
	}

	public String getNumberEncoded() {
		return numberEncoded;
	}

	public void setNumberEncoded(String numberEncoded) {
		this.numberEncoded = numberEncoded;
	}

	public String getPhotoThumbnailUri() {
		return photoThumbnailUri;
	}

	public void setPhotoThumbnailUri(String photoThumbnailUri) {
		this.photoThumbnailUri = photoThumbnailUri;
	}

	@Override
	public int hashCode() {
		// Joins the same four fields as equals, with null turning into the text null, so equal
		// contacts hash alike; e.g. "86", "138", null, "A" hash the string "86138nullA".
		return (countryCode + number + lastName + firstName).hashCode();
	}
}
