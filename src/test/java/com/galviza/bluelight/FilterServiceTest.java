/*
 * Checks FilterService's overlay and widget as the app's own controls drive them: each test
 * launches MainActivity through Host, clicks views, calls follow() so the service starts or
 * restarts as the system would do it, then reads the overlay windows and the stored preferences
 * back.
 */
package com.galviza.bluelight;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterServiceTest extends Host {
	/**
	 * Shared with the other test classes as the colour the overlay returns to after a change is
	 * undone.
	 */
	static final int DEFAULT_FILTER = Color.argb(89, 0x7F, 0x33, 0x00); // colour 4 at 35 %

	@Test
	public void toggleTurnsOverlayOffAndOn() {
		MainActivity activity = launch(null);
		assertEquals(DEFAULT_FILTER, filterColor());
		ToggleButton toggle = (ToggleButton) activity.getActionBar().getCustomView();
		toggle.performClick();
		// follow() delivers the service start that the click queued, so the overlay shows the new
		// preferences.
		follow();
		assertFalse(prefs.getBoolean(MainActivity.FILTER_ON, true));
		// Off is stored as FILTER_COLOR 0, which the overlay paints fully transparent.
		assertEquals(0, prefs.getInt(MainActivity.FILTER_COLOR, -1));
		assertEquals(0, filterColor());
		toggle.performClick();
		follow();
		assertEquals(DEFAULT_FILTER, filterColor());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay(View.class).getLayoutParams();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
		// The full-screen overlay must let touches through to the apps below.
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
	}

	@Test
	public void withoutOverlayPermissionAsksAndRetriesWhenBack() {
		ShadowSettings.setCanDrawOverlays(false);
		MainActivity activity = launch(null);
		// Without the permission no FilterService is created; the activity only asks for the
		// permission screen.
		assertNull(service);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.get(0).getAction());
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(activity).receiveResult(asked.get(0), 0, null);
		// Runs the main looper one second ahead so anything the activity posts after the result
		// runs before follow().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		follow();
		assertEquals(DEFAULT_FILTER, filterColor());
	}

	@Test
	public void previewCoversHalfTheScreenOrItsDiagonalHalf() {
		MainActivity activity = launch(null);
		View toggle = activity.getActionBar().getCustomView(), preview = activity.findViewById(R.id.chkPreview);
		toggle.performClick();
		preview.performClick(); // ticked with the filter off: the filter turns on, so the preview shows
		follow();
		View filter = overlay(View.class);
		// The half-screen preview makes the overlay half the display height.
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, filter.getLayoutParams().height);
		assertEquals(DEFAULT_FILTER, filterColor());
		toggle.performClick();
		preview.performClick(); // unticked: the filter stays off
		assertFalse(prefs.getBoolean(MainActivity.FILTER_ON, true));
		// Ticked again with the filter off, so the filter comes back on for the diagonal check.
		preview.performClick();
		follow();

		clickText(activity, "Settings");
		SettingsActivity settings = (SettingsActivity) follow().get();
		((CheckBoxPreference) settings.findPreference("DIAGONAL_PREVIEW")).setChecked(true);
		// Checked without follow(), so ticking the preference reaches the overlay at once; the
		// diagonal keeps full height and draws the colour in a ShapeDrawable.
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, filter.getLayoutParams().height);
		assertEquals(DEFAULT_FILTER, ((ShapeDrawable) filter.getBackground()).getPaint().getColor());
	}

	@Test
	public void widgetShowsHidesAndRunsItsClickActions() {
		MainActivity activity = launch(null);
		ToggleButton widget = (ToggleButton) overlay(ToggleButton.class);
		assertTrue(widget.isChecked());
		widget.performClick();
		// The single click waits for the double-tap timeout; idling one second lets it fire, and
		// follow() then runs the TOGGLE start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		follow();
		assertFalse(prefs.getBoolean(MainActivity.FILTER_ON, true));
		assertFalse(widget.isChecked());
		assertEquals(0, filterColor());

		// Two clicks inside the timeout make a double click, whose default start mode is INTERNAL;
		// getNextStartedActivity takes that intent out, so follow() never starts it.
		widget.performClick();
		widget.performClick();
		assertEquals(MainActivity.INTERNAL, shadowOf(app).getNextStartedActivity().getStringExtra(MainActivity.START_MODE));
		widget.performLongClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		prefs.edit().putString(MainActivity.WIDGET_SIZE, "large").putBoolean("TRANSPARENT_WIDGET", true).commit();
		FilterService.refreshWidget();
		// refreshWidget applies the new size and transparency to the shown widget without a
		// service restart.
		assertEquals((int) (80 * activity.getResources().getDisplayMetrics().density), widget.getLayoutParams().width);
		assertEquals(0.5f, widget.getAlpha(), 0f);

		activity.findViewById(R.id.chkWidget).performClick();
		follow();
		assertFalse(prefs.getBoolean(MainActivity.SHOW_WIDGET, true));
		// Unticking the widget box removes the widget window but keeps the filter overlay.
		assertNull(overlay(ToggleButton.class));
		assertNotNull(overlay(View.class));
	}
}
