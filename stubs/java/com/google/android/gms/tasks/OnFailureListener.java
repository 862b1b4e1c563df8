/*
 * Stand-in for Google Play services (fused location), which these machines lack: it answers from
 * the device's android.location.LocationManager. Only the members the app calls.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener
{
	void onFailure(@NonNull Exception e);
}
