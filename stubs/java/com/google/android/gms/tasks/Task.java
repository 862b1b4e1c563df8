/*
 * Stand-in for Google Play services (fused location), which these machines lack: it answers from
 * the device's android.location.LocationManager. Only the members the app calls.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * An already finished task: a result or a failure, handed to the listeners when they are added.
 */
public class Task<TResult>
{
	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener)
	{
		if (exception == null)
		{
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener)
	{
		if (exception != null)
		{
			listener.onFailure(exception);
		}
		return this;
	}
}
