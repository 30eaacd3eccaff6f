/*
 * Draws a colour overlay over the whole screen, or over half of it or a diagonal triangle as a
 * preview, plus an optional floating toggle button, both as system overlay windows set from the
 * default SharedPreferences. onCreate adds the overlay view, builds the button and enters the
 * foreground; onStartCommand and the static refreshWidget, through runningService, call
 * applySettings, which re-reads the settings and adds, updates or removes the windows to match.
 * Taps on the button go through WidgetClickListener, which holds a single click for the double-tap
 * timeout and then runs the action stored for that gesture. onDestroy removes the windows and any
 * pending click.
 */
package com.galviza.bluelight;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ToggleButton;

/**
 * Shows the filter colour over the screen and the floating widget, as the settings in the default
 * SharedPreferences say. Every start and every refreshWidget() applies them again.
 */
public class FilterService extends Service {
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Channel used only on Android O and later, created with low importance in buildNotification.
	 */
	private static final String CHANNEL_ID = "filter";
	// actions of the widget's clicks besides MainActivity's start modes (xml/preferences)
	private static final String OPEN_SETTINGS = "OPEN_SETTINGS";
	/**
	 * A widget action value that does nothing; runWidgetAction passes any value other than
	 * OPEN_SETTINGS or NONE to MainActivity as its start mode.
	 */
	private static final String NONE = "NONE";

	/**
	 * Set in onCreate and cleared first in onDestroy, so refreshWidget does nothing while no
	 * instance is alive.
	 */
	private static FilterService runningService;

	private SharedPreferences prefs;
	private WindowManager windowManager;
	private View filterView;
	private ToggleButton widget;
	/**
	 * Whether the widget is currently added to the window manager; applySettings uses it to choose
	 * between addView, updateViewLayout and removeView, and onDestroy uses it to avoid removing a
	 * widget that was never added.
	 */
	private boolean widgetShown = false;
	/**
	 * Built on the thread that creates the service, it carries WidgetClickListener's delayed
	 * single-click runnable.
	 */
	private final Handler handler = new Handler();

	/**
	 * Lets other code apply changed preferences to the live overlays without restarting the
	 * service.
	 */
	public static void refreshWidget() {
		if (runningService != null)
			runningService.applySettings();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		runningService = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		startForeground(NOTIFICATION_ID, buildNotification());

		// The overlay lets touches through and never takes focus, and FLAG_LAYOUT_IN_SCREEN lays
		// it over the whole screen; it has no colour until applySettings runs from onStartCommand.
		filterView = new View(this);
		windowManager.addView(filterView, overlayParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN));

		// The button shows the filter's state; only its actions change it, not a tap itself.
		widget = new ToggleButton(this) {
			@Override public void toggle() {
			}
		};
		// One listener instance serves both clicks and long clicks, so its clickPending state is
		// shared between them.
		WidgetClickListener clickListener = new WidgetClickListener();
		widget.setOnClickListener(clickListener);
		widget.setOnLongClickListener(clickListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		applySettings();
		// START_STICKY lets the system recreate the service; applySettings ignores the intent, so
		// a restart with a null intent draws the same.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		runningService = null;
		// Drops a single click still waiting, so no widget action runs after the service is gone.
		handler.removeCallbacksAndMessages(null);
		windowManager.removeView(filterView);
		if (widgetShown)
			windowManager.removeView(widget);
		stopForeground(true);
		super.onDestroy();
	}

	private Notification buildNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		}
		else {
			builder = new Notification.Builder(this);
		}
		// Tapping the ongoing notification opens MainActivity with no START_MODE extra.
		return builder.setSmallIcon(R.drawable.filter)
				.setContentTitle(getString(R.string.app_name))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
	}

	/**
	 * Builds size by size params for an overlay window: TYPE_APPLICATION_OVERLAY from Android O
	 * on, TYPE_PHONE before it, and a translucent format so the filter colour's alpha blends with
	 * the screen below.
	 */
	private WindowManager.LayoutParams overlayParams(int size, int flags) {
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		return new WindowManager.LayoutParams(size, size, type, flags, PixelFormat.TRANSLUCENT);
	}

	void applySettings() {
		// FILTER_COLOR is 0 while the filter is off, so the overlay then shows nothing.
		int color = prefs.getInt(MainActivity.FILTER_COLOR, 0);
		// The preview applies only when both HALF_SCREEN and ALLOW_HALF_SCREEN are true.
		boolean preview = prefs.getBoolean(MainActivity.HALF_SCREEN, false) && prefs.getBoolean(MainActivity.ALLOW_HALF_SCREEN, false);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) filterView.getLayoutParams();
		// Gravity and full height are reset on every call, so leaving the half-screen preview
		// brings the overlay back to full height.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		if (preview && prefs.getBoolean("DIAGONAL_PREVIEW", false)) {
			// the triangle above the diagonal, scaled from a unit square to the screen
			Path triangle = new Path();
			triangle.lineTo(1, 0);
			triangle.lineTo(0, 1);
			triangle.close();
			// Height stays MATCH_PARENT in this branch, so the triangle spans the full screen
			// height.
			ShapeDrawable half = new ShapeDrawable(new PathShape(triangle, 1, 1));
			half.getPaint().setColor(color);
			filterView.setBackground(half);
		}
		else {
			// A 1920-pixel-high display gives a 960-pixel band at the top.
			if (preview)
				params.height = getResources().getDisplayMetrics().heightPixels / 2;
			// A plain colour background replaces any triangle drawable left by an earlier diagonal
			// preview.
			filterView.setBackgroundColor(color);
		}
		windowManager.updateViewLayout(filterView, params);

		// The widget shows unless SHOW_WIDGET is stored as false.
		boolean showWidget = prefs.getBoolean(MainActivity.SHOW_WIDGET, true);
		if (widgetShown && !showWidget)
			windowManager.removeView(widget);
		if (showWidget) {
			// The toggle never flips itself, so this is the only place its checked state follows
			// FILTER_ON.
			widget.setChecked(prefs.getBoolean(MainActivity.FILTER_ON, true));
			AppUtils.styleToggleButton(widget);
			if (prefs.getBoolean("GRAY_WIDGET", false))
				widget.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			widget.setAlpha(prefs.getBoolean("TRANSPARENT_WIDGET", false) ? 0.5f : 1f);
			// Any size other than "large", including an unset one, gives 56 dp; at a density of
			// 2.0 that is 112 pixels, and "large" gives 160.
			int dp = prefs.getString(MainActivity.WIDGET_SIZE, "small").equals("large") ? 80 : 56;
			// Only FLAG_NOT_FOCUSABLE is set, so the widget takes touches but not key input; it
			// sits on the right edge, centred vertically.
			params = overlayParams((int) (dp * getResources().getDisplayMetrics().density), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			if (widgetShown)
				windowManager.updateViewLayout(widget, params);
			else
				windowManager.addView(widget, params);
		}
		widgetShown = showWidget;
	}

	/**
	 * Reads the action chosen for a gesture, falling back to defaultAction when none is stored.
	 * OPEN_SETTINGS opens SettingsActivity in a new task, as starting an activity from a service
	 * context needs; NONE does nothing; any other value becomes MainActivity's start mode through
	 * AppUtils.startMainActivity.
	 */
	private void runWidgetAction(String key, String defaultAction) {
		String action = prefs.getString(key, defaultAction);
		if (action.equals(OPEN_SETTINGS))
			startActivity(new Intent(this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		else if (!action.equals(NONE))
			AppUtils.startMainActivity(this, action);
	}

	/** A click waits for the double-click time, so that a second click makes it a double click. */
	class WidgetClickListener implements View.OnClickListener, View.OnLongClickListener, Runnable {
		/**
		 * True from a first click until a second click or the timeout's run() clears it.
		 */
		private boolean clickPending = false;

		@Override
		public void onClick(View v) {
			// A second click inside the timeout cancels the pending single click and runs the
			// double-click action, INTERNAL by default.
			if (clickPending) {
				handler.removeCallbacks(this);
				clickPending = false;
				runWidgetAction("WIDGET_DOUBLE_CLICK", MainActivity.INTERNAL);
			}
			else {
				clickPending = true;
				// run() fires after the double-tap timeout if no second click has come.
				handler.postDelayed(this, ViewConfiguration.getDoubleTapTimeout());
			}
		}

		@Override
		public void run() {
			// The single-click action, TOGGLE by default.
			clickPending = false;
			runWidgetAction("WIDGET_CLICK", MainActivity.TOGGLE);
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so no click follows it.
			runWidgetAction("WIDGET_LONG_CLICK", OPEN_SETTINGS);
			return true;
		}
	}
}
