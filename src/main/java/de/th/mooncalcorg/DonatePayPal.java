package de.th.mooncalcorg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The info screen's donation button: opens the donation page in the browser. No payment is made
 * or checked in the app.
 */
public class DonatePayPal
{
	public static void donatePayPal(Activity activity)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.donate_url)));
		activity.startActivity(browserIntent);
	}
}
