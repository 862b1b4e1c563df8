/*
 * Stand-in for Google Play services (fused location), which these machines lack: it answers from
 * the device's android.location.LocationManager. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Updates come from the updates of the device's enabled providers, the last location from their
 * newest last-known location.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient
{
	private final LocationManager locationManager;
	private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

	FusedLocationProviderClient(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper)
	{
		LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
		listeners.put(callback, listener);
		for (String provider : locationManager.getProviders(true))
		{
			locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper == null ? Looper.getMainLooper() : looper);
		}
	}

	public void removeLocationUpdates(LocationCallback callback)
	{
		LocationListener listener = listeners.remove(callback);
		if (listener != null)
		{
			locationManager.removeUpdates(listener);
		}
	}

	public Task<Location> getLastLocation()
	{
		try
		{
			Location newest = null;
			for (String provider : locationManager.getProviders(true))
			{
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime()))
				{
					newest = location;
				}
			}
			return new Task<>(newest, null);
		}
		catch (RuntimeException e)
		{
			return new Task<>(null, e);
		}
	}
}
