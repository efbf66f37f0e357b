/*
 * The private constructor builds the whole view tree, so a dialog is made only through
 * showAlertView, which also shows it. The content is a rounded white column: title, optional
 * message, a divider and a horizontal button row. It sits in a window 80% of the screen wide whose
 * own background is cleared so the rounded corners show. Each button dismisses the dialog before
 * calling the listener, and the listener may be null.
 */
package com.evsara.zhongcaomei.mywidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog built in code: a title, an optional message, and a row of buttons. The cancel
 * button calls cancel(); each other button calls confirm(its text). Backing out of a cancelable
 * dialog also calls cancel().
 */
public class MyDialog extends Dialog {

	public interface OnAlertViewClickListener {
		void confirm(String result);

		void cancel();
	}

	private final OnAlertViewClickListener listener;

	private MyDialog(Context context, String title, String msg, String cancel, String[] others,
			boolean cancelable, OnAlertViewClickListener listener) {
		super(context);
		this.listener = listener;
		// Must come before setContentView, which the constructor calls further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		// Runs on back, an outside touch or cancel(). The cancel button uses dismiss() instead,
		// which does not fire this, so the listener hears cancel once either way.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (MyDialog.this.listener != null) {
					MyDialog.this.listener.cancel();
				}
			}
		});

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackgroundDrawable(bg);

		TextView titleView = text(context, title, 17, Color.parseColor("#333333"));
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		// The title's bottom padding is 20 dp when it stands alone and 8 dp when a message
		// follows, which keeps the gap above the divider at 20 dp.
		titleView.setPadding(dp(20), dp(20), dp(20), TextUtils.isEmpty(msg) ? dp(20) : dp(8));
		root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (!TextUtils.isEmpty(msg)) {
			TextView msgView = text(context, msg, 14, Color.parseColor("#666666"));
			msgView.setPadding(dp(20), 0, dp(20), dp(20));
			root.addView(msgView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		root.addView(line(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// A null cancel label leaves the row without a cancel button, while an empty label still
		// adds a blank button.
		if (cancel != null) {
			TextView button = text(context, cancel, 16, Color.parseColor("#999999"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (MyDialog.this.listener != null) {
						MyDialog.this.listener.cancel();
					}
				}
			});
			// Zero width with weight 1 splits the row evenly among all buttons.
			buttons.addView(button, new LinearLayout.LayoutParams(0, dp(45), 1));
		}
		if (others != null) {
			for (final String other : others) {
				// The 1 px divider goes only between buttons, never before the first one.
				if (buttons.getChildCount() > 0) {
					buttons.addView(line(context), new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
				}
				TextView button = text(context, other, 16, Color.parseColor("#FF5E8E"));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (MyDialog.this.listener != null) {
							// other is captured per loop pass, so each click reports its own
							// button's label.
							MyDialog.this.listener.confirm(other);
						}
					}
				});
				buttons.addView(button, new LinearLayout.LayoutParams(0, dp(45), 1));
			}
		}
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The width is fixed at 80% of the screen width: a screen 1080 px wide gives 864 px.
		setContentView(root, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * type is not used (every caller passes 0). msg may be null and others may be null.
	 */
	public static MyDialog showAlertView(Context context, int type, String title, String msg, String cancel,
			String[] others, OnAlertViewClickListener listener) {
		// Cancelable by default, so back and outside touches close it.
		return showAlertView(context, type, title, msg, cancel, others, true, listener);
	}

	/**
	 * cancelable false keeps the dialog up until a button is pressed.
	 */
	public static MyDialog showAlertView(Context context, int type, String title, String msg, String cancel,
			String[] others, boolean cancelable, OnAlertViewClickListener listener) {
		MyDialog dialog = new MyDialog(context, title, msg, cancel, others, cancelable, listener);
		dialog.show();
		return dialog;
	}

	private TextView text(Context context, String s, int sp, int color) {
		TextView view = new TextView(context);
		view.setText(s);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private View line(Context context) {
		View view = new View(context);
		view.setBackgroundColor(Color.parseColor("#E5E5E5"));
		return view;
	}

	private int dp(float dp) {
		// Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5, which becomes 53.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
