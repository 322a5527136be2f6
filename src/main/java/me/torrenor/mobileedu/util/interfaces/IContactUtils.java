/*
 * Declares a method that adds indicators to a List of Object built from ShowName entries.
 */
package me.torrenor.mobileedu.util.interfaces;

import java.util.List;

import me.torrenor.mobileedu.database.entity.interfaces.ShowName;

public interface IContactUtils {
	
	/**
	 * The list is typed List of Object, so it may hold mixed element types alongside the ShowName
	 * entries.
	 */
	void addIndicator(List<Object> list, ShowName[] showNames);

}
