/*
 * Stand-in for the banner of the alert library de.th.topbottomalerter (the app maker's own
 * library, not to be had here): a small working replacement, written from the app's calls alone.
 */
package de.th.topbottomalerter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

/**
 * A short banner over the current activity: icon, title and an HTML text, shown for the duration,
 * then removed.
 */
public class Alerter
{
	public static final int ICON_CUSTOM = 0;
	public static final int ICON_ERROR = 1;
	public static final int TOP = Gravity.TOP;

	private static final String GLYPH_ERROR = "\uf071";  // Font Awesome: exclamation-triangle

	private static Alerter instance;

	private final Context context;
	private final boolean showProgress, clickDismiss;
	private final int backgroundColor, position, duration;
	private final String title, htmlText;
	private String icon;

	private Alerter(Context context, boolean showProgress, int icon, boolean clickDismiss, int backgroundColor, String title, String htmlText, int position, int duration)
	{
		this.context = context;
		this.showProgress = showProgress;
		this.icon = icon == ICON_ERROR ? GLYPH_ERROR : "";
		this.clickDismiss = clickDismiss;
		this.backgroundColor = backgroundColor;
		this.title = title;
		this.htmlText = htmlText;
		this.position = position;
		this.duration = duration;
	}

	public static Alerter make(Context context, boolean showProgress, int icon, boolean clickDismiss, int backgroundColor, String title, String htmlText, int position, int duration)
	{
		instance = new Alerter(context, showProgress, icon, clickDismiss, backgroundColor, title, htmlText, position, duration);
		return instance;
	}

	public static Alerter make(Context context, boolean showProgress, int icon, boolean clickDismiss, int backgroundColor, String title, String htmlText, int position)
	{
		return make(context, showProgress, icon, clickDismiss, backgroundColor, title, htmlText, position, 3000);
	}

	public static Alerter getInstance()
	{
		return instance;
	}

	/** The icon as a string resource holding a Font Awesome glyph. */
	public void setAlerterIcon(int glyphString)
	{
		icon = context.getString(glyphString);
	}

	public void show()
	{
		ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
		LinearLayout banner = new LinearLayout(context);
		banner.setBackgroundColor(backgroundColor);
		banner.setGravity(Gravity.CENTER_VERTICAL);
		int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
		banner.setPadding(pad, pad * 2, pad, pad);

		TextView txtIcon = new TextView(context);
		txtIcon.setTypeface(new FontAwesome().getTypeface(context));
		txtIcon.setText(icon);
		txtIcon.setTextColor(0xFFFFFFFF);
		txtIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		txtIcon.setPadding(0, 0, pad, 0);
		banner.addView(txtIcon);
		if (showProgress)
		{
			banner.addView(new ProgressBar(context));
		}
		TextView txtText = new TextView(context);
		txtText.setText(Html.fromHtml("<b>" + title + "</b>" + htmlText));
		txtText.setTextColor(0xFFFFFFFF);
		banner.addView(txtText);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position);
		content.addView(banner, params);
		if (clickDismiss)
		{
			banner.setOnClickListener(v -> content.removeView(banner));
		}
		new Handler(Looper.getMainLooper()).postDelayed(() -> content.removeView(banner), duration);
	}
}
