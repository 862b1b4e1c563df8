/*
 * Stand-in for com.nabinbhandari.android.permissions (not served by the registry): a small working
 * replacement with only the members the app calls.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks permissions with the platform: calls onGranted() when all are granted; otherwise shows
 * the rationale, asks for them, and answers onGranted() or onDenied(context, the denied ones).
 */
public class Permissions
{
	private static int requestCount = 0;

	public static class Options
	{
		String rationaleDialogTitle = "Permissions required";
		/**
		 * Here the settings dialog title and message are only stored and never shown. The library
		 * can instead show a dialog that leads to the app's settings when permissions were denied
		 * for good.
		 */
		String settingsDialogTitle = "Permissions required";
		String settingsDialogMessage = "";

		public Options setRationaleDialogTitle(String title)	{rationaleDialogTitle = title; return this;}
		public Options setSettingsDialogTitle(String title)		{settingsDialogTitle = title; return this;}
		public Options setSettingsDialogMessage(String message)	{settingsDialogMessage = message; return this;}
	}

	public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler)
	{
		ArrayList<String> denied = deniedOf(context, permissions);
		if (denied.isEmpty())
		{
			handler.onGranted();
			return;
		}
		// The library asks for permissions through an activity of its own, so it accepts any
		// Context. This stub needs an Activity here, and request() needs a ComponentActivity; any
		// other context throws ClassCastException.
		Activity activity = (Activity) context;
		new AlertDialog.Builder(context)
				.setTitle(options.rationaleDialogTitle)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> request(activity, denied, handler))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> handler.onDenied(context, denied))
				.show();
	}

	private static void request(Activity activity, ArrayList<String> denied, PermissionHandler handler)
	{
		ActivityResultRegistry registry = ((ComponentActivity) activity).getActivityResultRegistry();
		ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
		launcher[0] = registry.register("permissions#" + (requestCount++), new ActivityResultContracts.RequestMultiplePermissions(), result ->
		{
			launcher[0].unregister();
			ArrayList<String> stillDenied = deniedOf(activity, denied.toArray(new String[0]));
			if (stillDenied.isEmpty())
			{
				handler.onGranted();
			}
			else
			{
				handler.onDenied(activity, stillDenied);
			}
		});
		launcher[0].launch(denied.toArray(new String[0]));
	}

	private static ArrayList<String> deniedOf(Context context, String[] permissions)
	{
		ArrayList<String> denied = new ArrayList<>();
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
			{
				denied.add(permission);
			}
		}
		return denied;
	}
}
