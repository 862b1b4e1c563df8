/*
 * Runs the address search opened from the main screen's place name: unknown or short queries leave
 * the list empty, four or more characters list suggestions with the typed part bold, a newer query
 * drops old rows, and a tap stores the chosen place in Global and shows it on the main screen and
 * map.
 */
package de.th.mooncalcorg;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest extends AppTest
{
	@Test
	public void typedTextListsMatchingPlacesAndATapSetsThePlace() throws Exception
	{
		MainActivity main = startMain();
		main.findViewById(R.id.txtStandort).performClick();
		ActivitySearchAddress search = next(main, ActivitySearchAddress.class);
		idle(100);
		MenuItem item = ((androidx.appcompat.widget.Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
		// Queries are only typed once the search item is visible and the internet check has
		// passed.
		waitFor("the internet check", () -> item.isVisible() && search.isInternet);

		SearchView searchView = (SearchView) item.getActionView();
		RecyclerView list = search.findViewById(R.id.card_recycler_view);
		searchView.setQuery("Xyzzy", false);
		// 1.5 s of real time covers the typing pause and the answer.
		idle(1500);
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(android.view.View.INVISIBLE, search.findViewById(R.id.progBar).getVisibility());

		searchView.setQuery("Madr", false);
		waitFor("the suggestions", () -> list.getAdapter().getItemCount() > 0);
		assertEquals(6, list.getAdapter().getItemCount());
		idle(100);
		TextView row = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_text);
		assertEquals("28013 Madrid, Comunidad de Madrid, Spain", row.getText().toString());
		Spanned text = (Spanned) row.getText();
		StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
		// The bold span covers the typed "Madr": "28013 " is six characters, so it runs from 6 to
		// 10.
		assertEquals(6, text.getSpanStart(bold));
		assertEquals(10, text.getSpanEnd(bold));
		searchView.setQuery("Madri", false);  // a new lookup empties the list: a scroll shows no old row
		// The answer to "Madri" is not taken yet, so the scroll must find no rows left from
		// "Madr".
		lookupSent();
		list.scrollBy(0, 100);
		assertEquals(0, list.getChildCount());
		waitFor("the suggestions", () -> list.getAdapter().getItemCount() > 0);
		searchView.setQuery("Mad", false);  // fewer than 4 characters empty the list
		assertEquals(0, list.getAdapter().getItemCount());
		searchView.setQuery("Madr", false);  // also when the answer to the longer text comes later
		lookupSent();
		// Shortening below four characters while the "Madr" lookup is out must keep the list empty
		// when its answer arrives.
		searchView.setQuery("Ma", false);
		idle(1500);
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(android.view.View.INVISIBLE, search.findViewById(R.id.progBar).getVisibility());
		searchView.setQuery("Madr", false);
		waitFor("the suggestions", () -> list.getAdapter().getItemCount() > 0);
		idle(100);
		row = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_text);

		row.performClick();
		waitFor("the place", search::isFinishing);
		Global global = (Global) search.getApplicationContext();
		assertEquals("28013 Madrid, Comunidad de Madrid, Spain", global.getStandortName());
		assertEquals(40.4168, global.getStandortLat(), 1e-9);
		assertEquals(-3.7038, global.getStandortLon(), 1e-9);
		// Only the zoom's range is fixed, not its value.
		assertTrue(global.getMapZoom() >= 2 && global.getMapZoom() <= 20);

		back(main);
		assertEquals("28013 Madrid, Comunidad de Madrid, Spain", text(main, R.id.txtStandort));
		assertEquals(40.4168, MainActivity.map.getMapCenter().getLatitude(), 0.01);
	}

	/** Lets the pause after typing pass: the lookup is sent, and its answer not yet taken. */
	private static void lookupSent()
	{
		// Advances the looper clock 499 ms without real waiting, then runs the next queued task,
		// the lookup due after the pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		shadowOf(Looper.getMainLooper()).runOneTask();
	}
}
