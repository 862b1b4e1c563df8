package de.th.mooncalcorg;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Helpers for the screens' layouts.
 */
public class ActivityLayouts
{
	/**
	 * After EdgeToEdge.enable the content is drawn behind the status and navigation bars. This pads
	 * the given root view by the bars' insets, so its content stays clear of them.
	 */
	public static void applyEdgeToEdge(Activity activity, int rootViewId)
	{
		View root = activity.findViewById(rootViewId);
		ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) ->
		{
			Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
			return WindowInsetsCompat.CONSUMED;
		});
	}
}
