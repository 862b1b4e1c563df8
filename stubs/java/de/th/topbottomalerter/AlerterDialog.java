/*
 * Stand-in for the dialog of the alert library de.th.topbottomalerter (the app maker's own
 * library, not to be had here): a small working replacement, written from the app's calls alone.
 */
package de.th.topbottomalerter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

/**
 * A dialog fragment built with chained setters: header icon (a Font Awesome glyph), title,
 * message or custom view, and a positive and a negative button for those given a text.
 */
public class AlerterDialog extends DialogFragment
{
	public enum Position {TOP, CENTER, BOTTOM}

	/** A button's callback; it closes the dialog itself with dismissAlert(). */
	public interface OnButtonClickListener
	{
		void onClick();
	}

	private final Context context;
	private Position position = Position.CENTER;
	private boolean cancelable = true, animation, clickDismiss, headerIconEnable, headerIconAnimate;
	private int radius, closeDuration, buttonRadius, buttonStrokeSize;
	private Typeface typeface;
	private int backgroundColor = 0xFFFFFFFF, textColor = 0xFF212121;
	private String title, message;
	private View customView;
	private int headerIcon;
	private float headerIconSize = 1f;
	private int headerIconColor = 0xFF212121;
	private final ButtonSpec positiveSpec = new ButtonSpec(), negativeSpec = new ButtonSpec();

	public AlerterDialog(Context context)
	{
		this.context = context;
	}

	public AlerterDialog setDialogPosition(Position position)			{this.position = position; return this;}
	public AlerterDialog setDialogCancelable(boolean cancelable)		{this.cancelable = cancelable; return this;}
	public AlerterDialog setDialogAnimation(boolean animation)			{this.animation = animation; return this;}
	public AlerterDialog setDialogRadius(int radius)					{this.radius = radius; return this;}
	public AlerterDialog setDialogClickDismiss(boolean clickDismiss)	{this.clickDismiss = clickDismiss; return this;}
	public AlerterDialog setDialogCloseDuration(int closeDuration)		{this.closeDuration = closeDuration; return this;}
	public AlerterDialog setDialogTypeFace(Typeface typeface)			{this.typeface = typeface; return this;}
	public AlerterDialog setDialogBackgroundColor(int color)			{this.backgroundColor = color; return this;}
	public AlerterDialog setDialogTextColor(int color)					{this.textColor = color; return this;}
	public AlerterDialog setDialogTitel(String title)					{this.title = title; return this;}
	public AlerterDialog setDialogMessage(String message)				{this.message = message; return this;}
	public AlerterDialog setDialogCustomView(View customView)			{this.customView = customView; return this;}

	public AlerterDialog setHeaderFontAwesomeIcon(int glyphString, float sizeFactor) {this.headerIcon = glyphString; this.headerIconSize = sizeFactor; return this;}
	public AlerterDialog setHeaderFontAwesomeIconColor(int color)		{this.headerIconColor = color; return this;}
	public AlerterDialog setHeaderIconEnable(boolean enable)			{this.headerIconEnable = enable; return this;}
	public AlerterDialog setHeaderIconAnimate(boolean animate)			{this.headerIconAnimate = animate; return this;}

	public AlerterDialog setButtonRadius(int radius)					{this.buttonRadius = radius; return this;}
	public AlerterDialog setButtonStrokeSize(int size)					{this.buttonStrokeSize = size; return this;}

	public AlerterDialog setPositiveButtonText(String text)				{positiveSpec.text = text; return this;}
	public AlerterDialog setPositiveButtonColor(int color)				{positiveSpec.color = color; return this;}
	public AlerterDialog setPositiveButtonTextColor(int color)			{positiveSpec.textColor = color; return this;}
	public AlerterDialog setPositiveButtonStrokeColor(int color)		{positiveSpec.strokeColor = color; return this;}
	public AlerterDialog addPositiveButtonListener(OnButtonClickListener listener) {positiveSpec.listener = listener; return this;}

	public AlerterDialog setNegativeButtonText(String text)				{negativeSpec.text = text; return this;}
	public AlerterDialog setNegativeButtonColor(int color)				{negativeSpec.color = color; return this;}
	public AlerterDialog setNegativeButtonTextColor(int color)			{negativeSpec.textColor = color; return this;}
	public AlerterDialog setNegativeButtonStrokeColor(int color)		{negativeSpec.strokeColor = color; return this;}
	public AlerterDialog addNegativeButtonListener(OnButtonClickListener listener) {negativeSpec.listener = listener; return this;}

	public void dismissAlert()
	{
		dismissAllowingStateLoss();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);

		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setCornerRadius(radius);
		root.setBackground(background);

		if (headerIconEnable && headerIcon != 0)
		{
			TextView header = new TextView(context);
			header.setTypeface(new FontAwesome().getTypeface(context));
			header.setText(context.getString(headerIcon));
			header.setTextColor(headerIconColor);
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64 * headerIconSize);
			root.addView(header);
			if (headerIconAnimate)
			{
				ScaleAnimation grow = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				grow.setDuration(400);
				header.startAnimation(grow);
			}
		}
		if (title != null)
		{
			TextView txtTitle = text(title, 20);
			txtTitle.setTypeface(typeface, Typeface.BOLD);
			root.addView(txtTitle);
		}
		if (message != null)
		{
			root.addView(text(message, 16));
		}
		if (customView != null)
		{
			if (customView.getParent() != null)
			{
				((ViewGroup) customView.getParent()).removeView(customView);
			}
			root.addView(customView);
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		addButton(buttons, negativeSpec);
		addButton(buttons, positiveSpec);
		root.addView(buttons);

		if (clickDismiss)
		{
			root.setOnClickListener(v -> dismissAlert());
		}
		if (animation)
		{
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(300);
			root.startAnimation(fadeIn);
		}
		if (closeDuration > 0)
		{
			new Handler(Looper.getMainLooper()).postDelayed(this::dismissAlert, closeDuration);
		}

		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null)
		{
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(position == Position.TOP ? Gravity.TOP : position == Position.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
		}
		return dialog;
	}

	private TextView text(String value, int sizeSp)
	{
		TextView textView = new TextView(context);
		textView.setText(value);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		textView.setGravity(Gravity.CENTER);
		if (typeface != null)
		{
			textView.setTypeface(typeface);
		}
		return textView;
	}

	private void addButton(LinearLayout buttons, ButtonSpec spec)
	{
		if (spec.text == null)
		{
			return;
		}
		Button button = new Button(context);
		button.setText(spec.text);
		button.setTextColor(spec.textColor);
		if (typeface != null)
		{
			button.setTypeface(typeface);
		}
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(spec.color);
		shape.setCornerRadius(buttonRadius);
		shape.setStroke(buttonStrokeSize, spec.strokeColor);
		button.setBackground(shape);
		button.setOnClickListener(v ->
		{
			if (spec.listener != null)
			{
				spec.listener.onClick();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(8), dp(8), dp(8), 0);
		buttons.addView(button, params);
	}

	private int dp(int value)
	{
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}

	private static class ButtonSpec
	{
		String text;
		int color = 0xFFFFFFFF, textColor = 0xFF212121, strokeColor;
		OnButtonClickListener listener;
	}
}
