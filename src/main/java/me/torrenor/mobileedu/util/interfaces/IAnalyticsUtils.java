/*
 * Declares an analytics contract: events are added either as category, key and long flag triples
 * or as single strings, then sent, cleared or read back as a string report.
 */
package me.torrenor.mobileedu.util.interfaces;

public interface IAnalyticsUtils {

	public void sendEvents(boolean doEvents);

	public void addEvent(String catetory, String key, long flag);

	public void addSingleEvent(String singleEvent);

	public void addSingleEvent(String key, String flag);

	public void clearEvents();

	public String getCallStatisticsInfo();

}
