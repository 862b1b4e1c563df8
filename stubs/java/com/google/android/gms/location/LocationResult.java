/*
 * Stand-in for Google Play services (fused location), which these machines lack: it answers from
 * the device's android.location.LocationManager. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult
{
	private final List<Location> locations;

	LocationResult(List<Location> locations)
	{
		this.locations = locations;
	}

	public List<Location> getLocations()
	{
		return locations;
	}
}
