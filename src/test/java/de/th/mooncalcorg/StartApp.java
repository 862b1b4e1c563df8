package de.th.mooncalcorg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test of a job): launches MainActivity under Robolectric, lets its timer
 * run a few seconds, saves a screenshot to target/mooncalc.png and prints the shown moon values.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		for (int i = 0; i < 5; i++)
		{
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/mooncalc.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int[] ids = {R.id.txtStandort, R.id.txtDatum, R.id.txtTimeZone, R.id.txtHorizontalwinkel, R.id.txtSonnenhoehenwinkel,
				R.id.txtPhase, R.id.txtSchattenlaenge, R.id.txtSonnenaufgang, R.id.txtSonnenhoechststand, R.id.txtSonnenuntergang};
		String[] names = {"place", "date", "time zone", "azimuth", "altitude", "phase", "lit", "moonrise", "culmination", "moonset"};
		for (int i = 0; i < ids.length; i++)
		{
			System.out.println(names[i] + ": " + ((TextView) activity.findViewById(ids[i])).getText());
		}
		System.out.println("screenshot: target/mooncalc.png");
		controller.pause().stop().destroy();
	}
}
