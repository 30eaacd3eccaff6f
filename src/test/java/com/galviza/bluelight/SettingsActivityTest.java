/*
 * Tests SettingsActivity as reached from the main screen's Settings entry: its title and
 * summaries, the entry shown only for one manufacturer, the return to MainActivity when it pauses,
 * and the Clear and exit and pause actions with what they leave in preferences, the service and
 * the alarm manager.
 */
package com.galviza.bluelight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends Host {

	/**
	 * Opens the main screen, clicks Settings and takes the controller follow() returns for the
	 * last started activity, which is SettingsActivity.
	 */
	ActivityController<SettingsActivity> openSettings() {
		clickText(launch(null), "Settings");
		@SuppressWarnings("unchecked")
		ActivityController<SettingsActivity> settings = (ActivityController<SettingsActivity>) follow();
		return settings;
	}

	/**
	 * Calls the preference's click listener directly, so it works only for preferences that set
	 * one.
	 */
	static void click(SettingsActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void settingsShowTheirChoicesAndLeadBackToTheMainScreen() {
		ActivityController<SettingsActivity> controller = openSettings();
		SettingsActivity settings = controller.get();
		assertEquals("Blue Light Filter 1.0", settings.getTitle().toString());
		assertEquals("Small", settings.findPreference("WIDGET_SIZE").getSummary());
		assertEquals("Toggle the filter", settings.findPreference("WIDGET_CLICK").getSummary());
		assertNull(settings.findPreference("XIAOMI_AUTO_START"));
		// HALF_SCREEN is true while the settings screen is open.
		assertTrue(prefs.getBoolean(MainActivity.HALF_SCREEN, false));

		click(settings, "HIDE_NOTIFICATIONS");
		// Pausing while the notification settings are asked for keeps the settings screen open.
		controller.pause();
		follow();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, asked.get(0).getAction());
		assertFalse(settings.isFinishing());

		// The next pause finishes it, clears HALF_SCREEN and starts MainActivity in INTERNAL mode;
		// peek leaves that intent for follow() to start.
		controller.resume().pause();
		assertTrue(settings.isFinishing());
		assertFalse(prefs.getBoolean(MainActivity.HALF_SCREEN, true));
		assertEquals(MainActivity.INTERNAL, shadowOf(app).peekNextStartedActivity().getStringExtra(MainActivity.START_MODE));
		assertNotNull(((MainActivity) follow().get()).findViewById(R.id.gridFilter));
	}

	@Test
	public void xiaomiDevicesKeepTheAutoStartEntry() {
		ShadowBuild.setManufacturer("Xiaomi");
		click(openSettings().get(), "XIAOMI_AUTO_START");
		follow();
		// Reads the newest request, the one this click made.
		assertEquals("com.miui.securitycenter", asked.get(asked.size() - 1).getComponent().getPackageName());
	}

	@Test
	public void clearAndExitStopsTheFilter() {
		SettingsActivity settings = openSettings().get();
		assertNotNull(overlay(View.class));
		click(settings, "CLEAR_AND_EXIT");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Blue Light Filter?", shadowOf(confirm).getTitle().toString());
		// Confirming calls System.exit, which exiting traps; follow() then destroys the service on
		// its stop request.
		exiting(() -> press(confirm, DialogInterface.BUTTON_POSITIVE));
		follow();
		assertTrue(prefs.getBoolean(MainActivity.EXIT_APP, false));
		assertNull(service);
		assertNull(overlay(View.class));
	}

	@Test
	public void pauseEndsWithTheFilterBack() throws Exception {
		SettingsActivity settings = openSettings().get();
		// Pausing also ends the app through System.exit, after scheduling an alarm 300000 ms, five
		// minutes, ahead, checked within five seconds.
		exiting(() -> click(settings, "PAUSE_FILTER"));
		follow();
		assertNull(overlay(View.class));
		assertTrue(prefs.getBoolean(MainActivity.PAUSE_MODE, false));
		ShadowAlarmManager.ScheduledAlarm pause = alarms().peekNextScheduledAlarm();
		assertEquals(300000, pause.triggerAtTime - System.currentTimeMillis(), 5000);

		// Firing sends the alarm to the receiver its intent names; the filter returns in its
		// default colour and PAUSE_MODE is cleared.
		fire(pause);
		assertFalse(prefs.getBoolean(MainActivity.PAUSE_MODE, true));
		assertEquals(FilterServiceTest.DEFAULT_FILTER, filterColor());
	}
}
