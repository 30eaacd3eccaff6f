/*
 * Base of the Robolectric tests, playing the system's part between the app's components. Before
 * each test it grants overlay permission and fetches the application and its default
 * SharedPreferences. follow() idles the main looper, then drains the shadow application's queues:
 * stop requests destroy the FilterService controller, start requests create it or feed it a new
 * intent, and started activities of this package are built through start(), which calls follow()
 * again, while others go to asked. The other helpers read overlays back from the window manager,
 * click views and dialog buttons, fire scheduled alarms and trap System.exit.
 */
package com.galviza.bluelight;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Does for the tests what Android does between the app's parts: it starts what they start. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	Application app;
	SharedPreferences prefs;
	/**
	 * The running FilterService's controller, or null when none runs; only follow() sets it.
	 */
	ServiceController<FilterService> service;
	/** Activities of other apps that the app asked for. */
	List<Intent> asked = new ArrayList<>();

	/**
	 * Runs before each test, so a test that denies the permission does so after this.
	 */
	@Before
	public void grantOverlay() {
		ShadowSettings.setCanDrawOverlays(true);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	MainActivity launch(String mode) {
		Intent intent = new Intent(app, MainActivity.class);
		if (mode != null)
			intent.putExtra(MainActivity.START_MODE, mode);
		return (MainActivity) start(intent).get();
	}

	ActivityController<? extends Activity> start(Intent intent) {
		// Only these two activity classes are built; any other component name is built as
		// MainActivity.
		Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("SettingsActivity") ? SettingsActivity.class : MainActivity.class;
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		// An activity that finishes in onCreate is not shown.
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		// Lets anything the new activity started run too; start and follow call each other, so a
		// chain of activities is built in full.
		follow();
		return controller;
	}

	/** Delivers what is due, stops and starts FilterService, starts activities; returns the last one started. */
	ActivityController<? extends Activity> follow() {
		// Idling first turns posted work into queued service and activity requests before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadow = shadowOf(app);
		// Each pass takes one stop request; once service is null the loop ends and later stop
		// requests stay queued.
		while (shadow.getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
			assertNotNull("in the manifest", app.getPackageManager().resolveService(intent, 0));
			// The first start builds and creates the service; later ones reuse it with the new
			// intent, as onStartCommand is called again on a running service.
			service = (service == null ? Robolectric.buildService(FilterService.class, intent).create() : service.withIntent(intent)).startCommand(0, 0);
		}
		ActivityController<? extends Activity> last = null;
		for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
			// Intents with no component or another package's component are recorded, not run.
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))
				asked.add(intent);
			else
				last = start(intent);
		}
		// The controller of the last app activity started in this call, or null.
		return last;
	}

	/** FilterService's overlays of a type, read back from the window manager. */
	View overlay(Class<? extends View> type) {
		// Returns the first view of the type whose window type is TYPE_APPLICATION_OVERLAY, or
		// null.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews())
			if (type.isInstance(view) && ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
				return view;
		return null;
	}

	int filterColor() {
		// Works only while the overlay has a plain colour background; the diagonal preview's
		// ShapeDrawable is read separately.
		return ((ColorDrawable) overlay(View.class).getBackground()).getColor();
	}

	void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Presses a dialog's button and runs what it posts. */
	void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends an alarm's broadcast to the receiver that the manifest names for it. */
	void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// Takes the intent saved in the alarm's PendingIntent, checks that exactly one manifest
		// receiver matches it, then builds the receiver its component names through the
		// no-argument constructor and calls onReceive directly.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("in the manifest", 1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
		((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		follow();
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs code that ends with System.exit, which ends the app but not the tests. */
	static void exiting(Runnable code) {
		// checkPermission allows everything so installing and removing this manager works;
		// checkExit turns System.exit into a SecurityException.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission permission) {
			}

			@Override public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			code.run();
			// fail() throws an AssertionError, which the catch below does not take, so code that
			// never exits fails the test.
			fail("no exit");
		}
		catch (SecurityException exited) {
		}
		finally {
			// Removed in every case so later tests run without it.
			System.setSecurityManager(null);
		}
	}
}
