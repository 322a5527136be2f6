/*
 * Declares country data access: refresh the list, get all, or look up one CountryData by code,
 * abbreviation or id.
 */
package me.torrenor.mobileedu.util.interfaces;

import java.util.List;

import me.torrenor.mobileedu.model.CountryData;

public interface ICountryUtils {

	public void updateCountries();

	public List<CountryData> getAllCountries();

	public CountryData getCountryByCode(String type);

	public CountryData getCountryByAbb(String abb);

	public CountryData getCountryById(String id);

	/**
	 * Returns an int derived from a String id, so parsing or lookup failures must be handled by
	 * the implementation.
	 */
	public int getCodeInteger(String id);
}
