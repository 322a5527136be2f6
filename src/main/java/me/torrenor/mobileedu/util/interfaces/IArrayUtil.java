/*
 * Declares one method that combines two String arrays into a single String array.
 */
package me.torrenor.mobileedu.util.interfaces;

public interface IArrayUtil {

    public String[] concat(String[] first, String[] second);

}
