package de.th.mooncalcorg;

import us.dustinj.timezonemap.TimeZone;

/**
 * The IANA time zone of a place from its latitude and longitude, looked up offline in the
 * time-zone map of us.dustinj.timezonemap. Only a small region around the point is loaded, and it
 * is kept while later points fall inside it, so the calls of every second stay cheap.
 */
public class TimeZoneMap
{
	// Half the size of the loaded region, in degrees
	private static final double REGION = 0.5;

	private us.dustinj.timezonemap.TimeZoneMap map;
	private double minLat, minLon, maxLat, maxLon;

	/**
	 * Returns the zone id, e.g. "Europe/Madrid"; points on the open sea give an Etc/GMT zone.
	 */
	public String tzlookup(double lat, double lon)
	{
		if (map == null || lat < minLat || lat > maxLat || lon < minLon || lon > maxLon)
		{
			minLat = Math.max(-90.0, lat - REGION);
			maxLat = Math.min(90.0, lat + REGION);
			minLon = Math.max(-180.0, lon - REGION);
			maxLon = Math.min(180.0, lon + REGION);
			map = us.dustinj.timezonemap.TimeZoneMap.forRegion(minLat, minLon, maxLat, maxLon);
		}
		TimeZone timeZone = map.getOverlappingTimeZone(lat, lon);
		return timeZone == null ? "UTC" : timeZone.getZoneId();
	}
}
