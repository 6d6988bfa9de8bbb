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
 * Text view showing the time, upper-cased so the am/pm marker reads AM/PM, refreshed every second
 * while attached.
 */
public class DigitalClockView extends TextView {

	private boolean detached = false;
	Calendar calendar;
	String format;
	private ContentChangeObserver observer;
	private Runnable ticker;
	private Handler handler;
	private Typeface typeface = null;

	public DigitalClockView(Context context) {
		super(context);
		init(context);
	}

	public DigitalClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void updateFormat() {
		// Follows the system 12/24-hour setting, which is read again whenever any system setting
		// changes.
		if (get24HourMode()) {
			format = "k:mm";
		} else {
			format = "h:mm aa";
		}
	}

	private void init(Context context) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");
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
		// Cleared before the first tick so that attaching again resumes updates.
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
				// Ends the chain. Detaching removes the pending tick, and a detached view posts no
				// further tick.
				if (detached)
					return;

				calendar.setTimeInMillis(System.currentTimeMillis());

				setText(DateFormat.format(format, calendar).toString().toUpperCase());
				invalidate();

				long now = SystemClock.uptimeMillis();
				// Next whole second of uptime. now 12345 gives 13000, and a multiple such as 13000
				// waits until 14000. Uptime matches the time base postAtTime expects.
				long next = now + (1000 - now % 1000);
				handler.postAtTime(ticker, next);
			}
		};
		// The first tick runs synchronously so the time is shown immediately.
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
			updateFormat();
		}
	}
}
