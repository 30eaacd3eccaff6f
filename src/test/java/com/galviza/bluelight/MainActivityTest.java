/*
 * Tests MainActivity under Robolectric through Host: its screen on first start, the one-time
 * auto-start prompt, the old widget type's migration, colour, opacity, brightness and custom
 * colours, the back dialog, ads and each start mode, checked against views, dialogs, stored
 * preferences and the colour FilterService draws.
 */
package com.galviza.bluelight;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Host {

	/**
	 * On a first start the filter is on, the grid holds 12 colours in 6 columns with only the
	 * selected item 4 marked, and no dialog appears.
	 */
	@Test
	public void mainScreenShowsFilterSettings() {
		MainActivity activity = launch(null);
		assertTrue(((ToggleButton) activity.getActionBar().getCustomView()).isChecked());
		GridView grid = activity.findViewById(R.id.gridFilter);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(6, grid.getNumColumns());
		assertNotNull(grid.getChildAt(4).getBackground());
		assertNull(grid.getChildAt(3).getBackground());
		// Opacity reads 30 for the default filter of 35 %, alpha 89.
		assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekOpacity)).getProgress());
		assertEquals("Timer off", ((TextView) activity.findViewById(R.id.txtTimer)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void xiaomiPromptShowsOnce() {
		// With this manufacturer the launch shows the auto-start prompt, whose positive button
		// asks for another app's screen.
		ShadowBuild.setManufacturer("Xiaomi");
		launch(null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add to auto start", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow();
		assertEquals("com.miui.securitycenter", asked.get(0).getComponent().getPackageName());
		// reset() clears the latest dialog, so the null check sees only what the second launch
		// shows.
		ShadowAlertDialog.reset();
		launch(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void legacyWidgetTypeMigrates() {
		// WIDGET_TYPE 0, 1 and 2 become sizes small, small and large, with the widget shown for 1
		// and 2 only; the old key is removed each time.
		String[] sizes = { "small", "small", "large" };
		for (int type = 0; type < 3; type++) {
			prefs.edit().putInt(MainActivity.WIDGET_TYPE, type).commit();
			launch(MainActivity.SETTINGS);
			assertEquals(sizes[type], prefs.getString(MainActivity.WIDGET_SIZE, null));
			assertEquals(type != 0, prefs.getBoolean(MainActivity.SHOW_WIDGET, false));
			assertFalse(prefs.contains(MainActivity.WIDGET_TYPE));
		}
	}

	@Test
	public void colourOpacityAndBrightness() {
		// Colour 7 has a stored opacity of 50 %, so choosing it sets the bar to 45 and alpha 127
		// (255 × 50 / 100, rounded down); moving the bar to 75 stores 80 % and gives alpha 204, so
		// the bar reads 5 below the stored percent.
		prefs.edit().putInt("ALPHA_7", 50).commit();
		MainActivity activity = launch(null);
		GridView grid = activity.findViewById(R.id.gridFilter);
		SeekBar opacity = activity.findViewById(R.id.seekOpacity);
		grid.performItemClick(null, 7, 0);
		follow();
		assertEquals(7, prefs.getInt(MainActivity.COLOR_INDEX, -1));
		assertEquals(45, opacity.getProgress());
		assertEquals(Color.argb(127, 0xFF, 0x7F, 0xB6), filterColor());
		opacity.setProgress(75);
		follow();
		assertEquals(80, prefs.getInt("ALPHA_7", -1));
		assertEquals(Color.argb(204, 0xFF, 0x7F, 0xB6), filterColor());

		SeekBar brightness = activity.findViewById(R.id.seekBrightness);
		// Denying WRITE_SETTINGS makes the start of a brightness drag ask for the write-settings
		// screen.
		shadowOf((AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		shadowOf(brightness).getOnSeekBarChangeListener().onStartTrackingTouch(brightness);
		follow();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.get(0).getAction());
		// At the drag's end progress 99 becomes screen brightness 100 and is stored as
		// BRIGHTNESS_7.
		brightness.setProgress(99);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertEquals(100, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		assertEquals(99, prefs.getInt("BRIGHTNESS_7", -1));
		activity.findViewById(R.id.chkAutoBright).performClick();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
	}

	@Test
	public void customColourIsTypedAsHexAndReset() {
		MainActivity activity = launch(null);
		clickText(activity, "Edit");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		EditText hex = picker.findViewById(R.id.txtHex);
		// The picker opens on colour 4's RGB in hex, with the field locked until the guard over it
		// is tapped.
		assertEquals("7F3300", hex.getText().toString());
		assertFalse(hex.isEnabled());
		picker.findViewById(R.id.clickGuard).performClick();
		assertTrue(hex.isEnabled());
		// Four digits are padded with two zeros on the right and shown in capitals: 12ab becomes
		// 12AB00, green 0xAB.
		hex.setText("12ab");
		hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("12AB00", hex.getText().toString());
		assertEquals(0xAB, ((SeekBar) picker.findViewById(R.id.greenSeekBar)).getProgress());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow();
		// The choice is stored in lower case under the colour's index, and the overlay keeps
		// colour 4's alpha of 89.
		assertEquals("#12ab00", prefs.getString("FILTER_4", null));
		assertEquals(Color.argb(89, 0x12, 0xAB, 0x00), filterColor());

		GridView grid = activity.findViewById(R.id.gridFilter);
		// A long click on item 4 offers a reset on its neutral button, which removes FILTER_4 and
		// brings back the default colour.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 4, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		follow();
		assertFalse(prefs.contains("FILTER_4"));
		assertEquals(FilterServiceTest.DEFAULT_FILTER, filterColor());
	}

	@Test
	public void backOffersRateAndExit() {
		MainActivity activity = launch(null);
		activity.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle(); // lays the dialog out
		assertTrue(rate.findViewById(R.id.btRate).getHeight() > 0);
		assertTrue(rate.findViewById(R.id.btExit).getHeight() > 0);
		// Rating opens the store page for the app's package, shows a thank-you toast and closes
		// the dialog; a second back then finishes the activity through Exit.
		rate.findViewById(R.id.btRate).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.galviza.bluelight", store.getDataString());
		assertEquals("Thank for your rating and comment :)", ShadowToast.getTextOfLatestToast());
		assertFalse(rate.isShowing());
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btExit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsFillTheirPlacesAndBannerNeedsNetwork() {
		MainActivity activity = launch(null);
		// With a network the banner shows, and native ad views fill the main screen and the back
		// dialog.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adVieww).getVisibility());
		assertNotNull(activity.findViewById(R.id.native_ad_call_to_action));
		activity.onBackPressed();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_call_to_action));
		clickText(activity, "Widget"); // reloads the interstitial ad

		// Without an active network a new launch hides the banner.
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(View.GONE, launch(null).findViewById(R.id.adVieww).getVisibility());
	}

	@Test
	public void startModes() {
		// TOGGLE finishes at once after flipping FILTER_ON; a second TOGGLE turns the filter back
		// on.
		assertTrue(launch(MainActivity.TOGGLE).isFinishing());
		assertFalse(prefs.getBoolean(MainActivity.FILTER_ON, true));
		assertEquals(0, filterColor());
		launch(MainActivity.TOGGLE);
		assertEquals(FilterServiceTest.DEFAULT_FILTER, filterColor());

		prefs.edit().putInt(MainActivity.COLOR_INDEX, 3).commit();
		// SETTINGS applies the stored COLOR_INDEX 3, red at the same alpha.
		launch(MainActivity.SETTINGS);
		assertEquals(Color.argb(89, 0xFF, 0, 0), filterColor());

		Intent alarm = new Intent(app, MainActivity.class).putExtra(MainActivity.START_MODE, MainActivity.ALARM);
		// putExtra changes alarm itself, so its later start still carries override index 1, which
		// shows yellow.
		start(alarm.putExtra(MainActivity.OVERRIDE_COLOR_INDEX, 1));
		assertEquals(Color.argb(89, 0xFF, 0xFF, 0), filterColor());

		// With a timer slot from TimerTest covering now, AUTO stores the slot's override index 2,
		// which shows black at alpha 89.
		prefs.edit().putString("TIMER_0", TimerTest.slotAroundNow(-1, 1, true, 2)).commit();
		launch(MainActivity.AUTO);
		assertEquals(2, prefs.getInt(MainActivity.OVERRIDE_COLOR_INDEX, -1));
		assertEquals(Color.argb(89, 0, 0, 0), filterColor());

		// after Clear and exit, timer starts do nothing until the app is opened again
		prefs.edit().putBoolean(MainActivity.EXIT_APP, true).putBoolean(MainActivity.FILTER_ON, false).commit();
		// With EXIT_APP set, AUTO and ALARM starts leave the filter off and the flag set; only an
		// INTERNAL start stays open and clears it.
		launch(MainActivity.AUTO);
		start(alarm);
		assertFalse(prefs.getBoolean(MainActivity.FILTER_ON, true));
		assertTrue(prefs.getBoolean(MainActivity.EXIT_APP, false));
		assertFalse(launch(MainActivity.INTERNAL).isFinishing());
		assertFalse(prefs.getBoolean(MainActivity.EXIT_APP, true));
	}
}
