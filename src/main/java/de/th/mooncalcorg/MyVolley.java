package de.th.mooncalcorg;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley RequestQueue of the app: made on the first init, handed out afterwards.
 */
public class MyVolley
{
	private static RequestQueue mRequestQueue;

	public static void init(Context context)
	{
		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	public static RequestQueue getRequestQueue()
	{
		return mRequestQueue;
	}
}
