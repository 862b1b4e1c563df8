/*
 * One Robolectric test of the address search screen without a network. startGeocoder is overridden
 * to do nothing, the screen's internet check must end by showing the coordinates button, and
 * coordinates typed into its dialog must become the place in Global and the new map center.
 */
package de.th.mooncalcorg;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs in its own surefire execution, where no host name resolves (no internet).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAddressSearchTest extends AppTest
{
	@Override
	public void startGeocoder()
	{
		// offline: no geocoding server
	}

	@Test
	public void offlineTheCoordinatesDialogSetsThePlace() throws Exception
	{
		MainActivity main = startMain();
		main.findViewById(R.id.txtStandort).performClick();
		ActivitySearchAddress search = next(main, ActivitySearchAddress.class);
		// The button becomes visible only after the asynchronous check ends, so waitFor polls its
		// visibility.
		waitFor("the internet check", () -> search.findViewById(R.id.btnInputCoor).getVisibility() == View.VISIBLE);
		assertEquals(search.getString(R.string.search_address_offline), text(search, R.id.txtStatus));

		search.findViewById(R.id.btnInputCoor).performClick();
		View dialog = alertDialog(search);
		EditText lat = ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.txtLat)).getEditText();
		EditText lon = ((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.txtLon)).getEditText();
		// 95 is outside ±90, so the field drops it at once and stays empty.
		lat.setText("95");
		assertEquals("", lat.getText().toString());
		lat.setText("48.1372");
		lon.setText("11.5761");
		// 0.1372° × 60 = 8.232', and 0.232' × 60 = 13.92", shown as 14".
		assertEquals("48°8'14\"N", search.inputLat.getHelperText().toString());
		assertTrue(dialog.findViewById(R.id.btnOk).isEnabled());
		dialog.findViewById(R.id.btnOk).performClick();

		Global global = (Global) search.getApplicationContext();
		assertTrue(search.isFinishing());
		assertEquals(48.1372, global.getStandortLat(), 1e-9);
		assertEquals(11.5761, global.getStandortLon(), 1e-9);
		// Accepting sets zoom 15; after back(main) the main map has the new center.
		assertEquals(15, global.getMapZoom());
		back(main);
		assertEquals(48.1372, MainActivity.map.getMapCenter().getLatitude(), 0.01);
		assertFalse(search.isInternet);
	}
}
