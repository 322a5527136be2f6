/*
 * Declares access to costumes and their backgrounds: list them all, look one up by id, get a
 * costume's path, and make a custom background from a file path.
 */
package me.torrenor.mobileedu.handler.interfaces;

import java.util.List;

import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.model.CostumeBackground;

public interface ICostum {
	
	public List<Costume> getAllCostum();
	
	public CostumeBackground getCostumBackground(String backgroundId);
	
	public Costume getCostum(String costumeId);
	
	public List<CostumeBackground> getAllBackground();
	
	public String getCostumePath(String costumeId);
	
	public CostumeBackground newCustomBackground(String path);

}
