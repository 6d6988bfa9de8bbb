package com.minonor.waza.ad.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Text view showing the current date in upper case, refreshed every second while attached.
 */
public class DigitalCalendarView extends TextView {
	
	Calendar calendar;
	String format;
	private Runnable ticker;
	private Handler handler;
	private boolean detached = false; 

	private Typeface typeface = null;
	
	private ContentChangeObserver observer;

	public DigitalCalendarView(Context context) {
		super(context);
		init(context);
	}

	public DigitalCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void updateFormat() {
		if (get24HourMode()) {
			format = "MMM d, EEE";
		} else {
			format = "MMM d, EEE";
		}
	}

	private void init(Context context) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
		}
		setTypeface(typeface);
		observer = new ContentChangeObserver();
		updateFormat();
	}

	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	@Override
	protected void onAttachedToWindow() {
		// Cleared before the first tick so that a view attached again after a detach resumes
		// ticking.
		detached = false;
		super.onAttachedToWindow();
		// The settings observer is registered only while attached; a change made meanwhile is
		// read here.
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, observer);
		updateFormat();

		handler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		ticker = new Runnable() {
			public void run() {
				// Detaching removes the pending tick; this return keeps a detached view from
				// posting another.
				if (detached)
					return;

				calendar.setTimeInMillis(System.currentTimeMillis());

				setText(DateFormat.format(format, calendar).toString().toUpperCase());
				invalidate();

				long now = SystemClock.uptimeMillis();
				// Aligns to the next whole second of uptime. now 12345 gives 13000, and an exact
				// 13000 waits a full second to 14000. Uptime is used because postAtTime takes that
				// time base.
				long next = now + (1000 - now % 1000);
				handler.postAtTime(ticker, next);
			}
		};
		// Runs the first tick at once so the text is set at attach rather than a second later.
		ticker.run();
	}

	/**
	 * Stop automatically updating the view once per second
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		handler.removeCallbacks(ticker);
		getContext().getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * Update format when system settings change
	 */
	class ContentChangeObserver extends ContentObserver {
		public ContentChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// The new format appears on the next tick, not immediately.
			updateFormat();
		}
	}
}
