/*
 * Draws one month as a 7-column grid: row 0 holds the week-day names and each further row holds
 * one week. firstDay and rows work out the month's layout from year and month, and both onMeasure
 * and onDraw use them. That is why drawCellPoint requests a new layout as well as a redraw: a new
 * month can need a different number of rows.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Calendar;

/**
 * Month grid (Sunday first) with a row of week-day names. It shows the current month until
 * drawCellPoint gives a month and the days signed in it; each signed day is drawn on a filled dot.
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private int year;
	private int month; // 1-based
	private int[] signedDays = new int[0];
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		pointPaint.setColor(Color.parseColor("#FF5E8E"));
	}

	/**
	 * days are day-of-month numbers; month is 1-based (March is 3).
	 */
	public void drawCellPoint(int[] days, int year, int month) {
		// null is stored as an empty array, so isSigned never has to check for it.
		this.signedDays = days != null ? days : new int[0];
		// A year or month of 0 or less keeps the month now shown and only replaces the signed
		// days.
		if (year > 0 && month > 0) {
			this.year = year;
			this.month = month;
		}
		requestLayout();
		invalidate();
	}

	private Calendar firstDay() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal;
	}

	private int rows() {
		Calendar cal = firstDay();
		int lead = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The cells needed are the blank lead days plus the days of the month, rounded up to whole
		// weeks. A 31-day month starting on a Saturday has lead 6, so (6 + 31 + 6) / 7 = 6 rows.
		return (lead + count + 6) / 7;
	}

	private boolean isSigned(int day) {
		for (int d : signedDays) {
			if (d == day) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width given, each cell is 44 dp wide.
			width = (int) (7 * 44 * density);
		}
		int cell = width / 7;
		// Cells are square: the height is one cell per week row plus one for the names.
		setMeasuredDimension(width, resolveSize(cell * (rows() + 1), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) (rows() + 1);
		// Shifts the baseline so the text is centred vertically on a point instead of sitting on
		// it.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
		textPaint.setColor(Color.parseColor("#999999"));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH / 2 + textOffset, textPaint);
		}
		Calendar cal = firstDay();
		int lead = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		float radius = Math.min(cellW, cellH) * 0.38f;
		for (int day = 1; day <= count; day++) {
			int pos = lead + day - 1;
			float cx = cellW * (pos % 7 + 0.5f);
			// The + 1.5 skips the name row and moves to the middle of the cell.
			float cy = cellH * (pos / 7 + 1.5f);
			if (isSigned(day)) {
				canvas.drawCircle(cx, cy, radius, pointPaint);
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.parseColor("#333333"));
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
		}
	}
}
