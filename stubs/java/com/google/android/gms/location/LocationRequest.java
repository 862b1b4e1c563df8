/*
 * Stand-in for Google Play services (fused location), which these machines lack: it answers from
 * the device's android.location.LocationManager. Only the members the app calls.
 */
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval, fastestInterval;
	int priority;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis)			{interval = millis; return this;}
	public LocationRequest setFastestInterval(long millis)	{fastestInterval = millis; return this;}
	public LocationRequest setPriority(int priority)		{this.priority = priority; return this;}
}
