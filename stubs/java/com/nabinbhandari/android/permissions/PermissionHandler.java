/*
 * Stand-in for com.nabinbhandari.android.permissions (not served by the registry): a small working
 * replacement with only the members the app calls.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The answer of Permissions.check: onGranted when every permission is granted, otherwise onDenied.
 */
public abstract class PermissionHandler
{
	public abstract void onGranted();

	public void onDenied(Context context, ArrayList<String> deniedPermissions)
	{
		Toast.makeText(context, "Permission denied.", Toast.LENGTH_SHORT).show();
	}
}
