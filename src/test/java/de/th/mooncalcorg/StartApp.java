package de.th.mooncalcorg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not a test of a job): launches MainActivity under Robolectric, with the
 * geocoding stand-in running, lets its timer run a few seconds, saves a screenshot to
 * target/mooncalc.png and prints the shown moon values.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = startMain();
		idle(5000);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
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
	}
}
