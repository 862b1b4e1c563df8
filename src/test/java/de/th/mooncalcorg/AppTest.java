package de.th.mooncalcorg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the job tests: the geocoding stand-in (stubs/geocoder) as its own process, activities
 * started as the app starts them, and the main looper run in real time while network and timer
 * threads work.
 */
public abstract class AppTest
{
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void deviceTimeZone()
	{
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
	}

	@Before
	public void startGeocoder() throws Exception
	{
		geocoder("arcgis,nominatim");
	}

	@After
	public void closeActivities()
	{
		for (ActivityController<?> controller : controllers)
		{
			try
			{
				controller.pause().stop().destroy();
			}
			catch (RuntimeException ignored)
			{
			}
		}
	}

	/** Runs the stand-in with the given services, restarting it when it runs with others. */
	static void geocoder(String services) throws Exception
	{
		String mark = "GeocoderServer.java --services " + services;
		if (ProcessHandle.allProcesses().anyMatch(p -> p.info().commandLine().orElse("").endsWith(mark)))
		{
			return;
		}
		for (ProcessHandle running : ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("GeocoderServer.java")).toArray(ProcessHandle[]::new))
		{
			running.destroy();
			running.onExit().get(10, java.util.concurrent.TimeUnit.SECONDS);
		}
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/geocoder/GeocoderServer.java", "--services", services).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		assertTrue("geocoder: " + line, line != null && line.startsWith("geocoder ready"));
	}

	<T extends Activity> T start(Class<T> activityClass, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	MainActivity startMain()
	{
		return start(MainActivity.class, null);
	}

	/** Starts the activity that the given one asked for, checking its class; the given one stops. */
	<T extends Activity> T next(Activity from, Class<T> expected)
	{
		controllerOf(from).pause().stop();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	/** A tap on the drawer entry at the given position. */
	static void drawer(MainActivity main, int position) throws InterruptedException
	{
		main.result.getDrawerLayout().openDrawer(androidx.core.view.GravityCompat.START, false);
		main.result.getRecyclerView().scrollToPosition(position);
		idle(100);
		main.result.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** Brings a stopped activity back to the front. */
	void back(Activity activity)
	{
		controllerOf(activity).restart().resume();
	}

	private ActivityController<?> controllerOf(Activity activity)
	{
		for (ActivityController<?> controller : controllers)
		{
			if (controller.get() == activity)
			{
				return controller;
			}
		}
		throw new IllegalArgumentException(activity + " was not started here");
	}

	/** Lets the main looper run for the given real time. */
	static void idle(long millis) throws InterruptedException
	{
		for (long t = 0; t < millis; t += 50)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		for (int t = 0; t < 200 && !condition.getAsBoolean(); t++)
		{
			idle(50);
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	/** The button below root with the given text, or null. */
	static android.view.View button(android.view.View root, String text)
	{
		android.view.View found = withText(root, text, true);
		return found instanceof android.widget.Button && ((TextView) found).getText().toString().equals(text) ? found : null;
	}

	/** The view below root that shows the given text, or null. */
	static android.view.View withText(android.view.View root, String text)
	{
		return withText(root, text, false);
	}

	private static android.view.View withText(android.view.View root, String text, boolean buttonOnly)
	{
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && (!buttonOnly || root instanceof android.widget.Button))
		{
			return root;
		}
		if (root instanceof android.view.ViewGroup)
		{
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				android.view.View found = withText(group.getChildAt(i), text, buttonOnly);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The content of the alert dialog that the activity shows, or null. */
	static android.view.View alertDialog(androidx.fragment.app.FragmentActivity activity) throws InterruptedException
	{
		idle(100);
		for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof de.th.topbottomalerter.AlerterDialog && ((de.th.topbottomalerter.AlerterDialog) fragment).getDialog() != null
					&& ((de.th.topbottomalerter.AlerterDialog) fragment).getDialog().isShowing())
			{
				return ((de.th.topbottomalerter.AlerterDialog) fragment).getDialog().getWindow().getDecorView();
			}
		}
		return null;
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
