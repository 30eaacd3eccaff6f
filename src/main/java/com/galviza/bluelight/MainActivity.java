/*
 * MainActivity is both the filter settings screen and a headless entry point. onCreate reads the
 * START_MODE intent extra: for AUTO, ALARM, TOGGLE and SETTINGS it updates preferences, pushes the
 * state to FilterService and finishes before any layout is set; otherwise it builds the color
 * grid, opacity and brightness bars, action bar toggle, timer summary and ads. All state is shared
 * through the default SharedPreferences under the key constants below, and most edits end by
 * recomputing FILTER_COLOR and starting FilterService. loadSettings must run before any code reads
 * filterOn, colorIndex, opacity or filterColor.
 */
package com.galviza.bluelight;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's API-level warnings are suppressed for the whole class; the calls to
 * Settings.canDrawOverlays and Settings.System.canWrite in canDrawOverlays and canWriteSettings
 * sit behind SDK_INT checks against M.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {
	
	/**
	 * Intent extra key whose value (TOGGLE, SETTINGS, AUTO, ALARM or INTERNAL) chooses the path
	 * onCreate takes; no value, or any other value, shows the full screen.
	 */
	public static final String START_MODE = "START_MODE";
	public static final String TOGGLE = "TOGGLE";
	public static final String SETTINGS = "SETTINGS";
	public static final String AUTO = "AUTO";
	public static final String ALARM = "ALARM";
	public static final String INTERNAL = "INTERNAL";
	
	/**
	 * FILTER_ON mirrors the filterOn field and defaults to true in loadSettings; COLOR_INDEX is
	 * the selected grid cell and defaults to 4.
	 */
	public static final String FILTER_ON = "FILTER_ON";
	public static final String COLOR_INDEX = "COLOR_INDEX";
	/**
	 * Per-index key prefixes: a grid index or timer slot number is appended, so color 3's custom
	 * hex is stored under FILTER_3, its alpha under ALPHA_3, and timer slot 0 under TIMER_0.
	 */
	public static final String FILTER_PREFIX = "FILTER_";
	public static final String ALPHA_PREFIX = "ALPHA_";
	public static final String BRIGHTNESS_PREFIX = "BRIGHTNESS_";
	public static final String TIMER_PREFIX = "TIMER_";
	/**
	 * Legacy key, read only by the migration in onCreate, which rewrites it as WIDGET_SIZE and
	 * SHOW_WIDGET and then removes it.
	 */
	public static final String WIDGET_TYPE = "WIDGET_TYPE";
	public static final String WIDGET_SIZE = "WIDGET_SIZE";
	public static final String SHOW_WIDGET = "SHOW_WIDGET";
	public static final String ALLOW_HALF_SCREEN = "ALLOW_HALF_SCREEN";
	public static final String HALF_SCREEN = "HALF_SCREEN";
	/**
	 * Holds the packed ARGB int from colorWithAlpha, or 0 while the filter is off.
	 */
	public static final String FILTER_COLOR = "FILTER_COLOR";
	public static final String EXIT_APP = "EXIT_APP";
	/**
	 * -1 means no override; any larger value replaces COLOR_INDEX in loadSettings.
	 */
	public static final String OVERRIDE_COLOR_INDEX = "OVERRIDE_COLOR_INDEX";
	public static final String PAUSE_MODE = "PAUSE_MODE";
	public static final String XIAOMI_FIX = "XIAOMI_FIX";
	
	/**
	 * Request codes matched in onActivityResult to tell the overlay result from the write-settings
	 * result.
	 */
	public static int REQUEST_OVERLAY_CODE = 101;
	public static int REQUEST_WRITE_SETTINGS_CODE = 100;
	/**
	 * Alpha percent for the current color, kept between 5 and 80 because it is always derived from
	 * opacity seek bar progress (0 to 75) plus 5.
	 */
	int opacity;
	String filterColor;
	int colorIndex;
	int brightness;
	
	SharedPreferences prefs;
	/**
	 * Top value of a color channel and of the system brightness setting; it scales alpha in
	 * colorWithAlpha and turns brightness into a window fraction in setScreenBrightness.
	 */
	final int maxChannel = 255;
	final int unitStep = 1;

	ColorPickerDialog colorPicker;
	
	private GridView filterGrid;
	private ToggleButton filterToggle;
	NotificationManager notificationManager;
	private SeekBar opacitySeekBar;
	private CheckBox autoBrightCheck;
	private CheckBox widgetCheck;
	private CheckBox previewCheck;
	private TextView timerSummary;
	/**
	 * Mirrors FILTER_ON; colorWithAlpha returns 0 while it is false.
	 */
	private boolean filterOn;
	/**
	 * Mirrors ALLOW_HALF_SCREEN and is refreshed only by refreshHalfScreenCheck; previewClicked
	 * reads it before the refresh to decide the new value.
	 */
	private boolean halfScreen = false;
	AdView bannerAd;
	/**
	 * Taken from the action bar ToggleButton's on and off texts in onCreate and used in every
	 * timer label, so they must be set before refreshUi builds the summary.
	 */
	private String autoOnLabel;
	private String autoOffLabel;
	private SeekBar brightnessSeekBar;
	Context context = this;
	/**
	 * EXIT_APP as read at startup; onCreate resets the stored flag to false after capturing it
	 * here.
	 */
	private boolean exitAppOnStart;
	/**
	 * True only when START_MODE is INTERNAL; it stops onCreate from reapplying the schedule even
	 * when EXIT_APP was set.
	 */
	private boolean internalStart;

	private LinearLayout nativeAdContainer;
	private NativeAd nativeAd;
	private LinearLayout nativeAdView;
	private com.facebook.ads.g interstitialAd;

	/**
	 * Default hex strings for the twelve grid cells, indexed by color index; loadFilterColor falls
	 * back to an entry when no FILTER_n value is stored, and the array length fixes the valid
	 * index range 0 to 11.
	 */
	String[] filterColors = {
			"#CBC0B5", 
			"#FFFF00",
			"#000000",
			"#FF0000",
			"#7F3300",
			"#AAFF00",
			"#FF9933",
			"#FF7FB6",
			"#448800",
			"#A0A000",
			"#C96600",
			"#666600",
		};
	
	/**
	 * Each flag keeps its permission screen from being launched again while a request is pending;
	 * OverlayPermissionCheck and onActivityResult clear them.
	 */
	boolean overlayRequested = false;
	boolean writeSettingsRequested = false;
	private int overrideColorIndex = -1;

	/**
	 * Set by settingsClicked so that onPause leaves HALF_SCREEN on when the activity finishes to
	 * open SettingsActivity.
	 */
	private boolean settingsOpened = false;
	/**
	 * Passed as the first argument whenever a TimeOfDay is built from an hour and minute, in
	 * showTimerDialog and pickTime.
	 */
	String defaultTimeText = "DEF";

	/**
	 * Set true after any timer save or delete; toggleFilterClicked resets it to false when it
	 * receives a non-null view.
	 */
	protected boolean scheduleChanged = false;
	
	/**
	 * Returns 0 while the filter is off, so FILTER_COLOR then stores 0. Otherwise the percent is
	 * scaled to a channel value by integer division: 35 gives 255 * 35 / 100 = 89, and 80 gives
	 * 204.
	 */
	private int colorWithAlpha(String colorStr, int alphaPercent) {
		if (!filterOn) {
			return 0;
		}
		int color = Color.parseColor(colorStr);
		int alpha = maxChannel * alphaPercent / 100;
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for an unknown string, so a bad stored hex
	 * falls back to the default, which must itself parse.
	 */
	private int parseColorOrDefault(String colorStr, String defaultStr) {
		int color;
		try {
			color = Color.parseColor(colorStr);
		}
		catch (Exception e) {
			color = Color.parseColor(defaultStr);
		}
		return color;
	}

	private String formatTime(TimeOfDay time) {
		return time.formatTime12();
	}
	
	/**
	 * The view shows 12-hour text, while its tag keeps TimeOfDay.toString(); the OK handler and
	 * pickTime read the tag back, so the tag rather than the text is the stored value.
	 */
	private void showTime(TextView txtTimer, TimeOfDay time) {
		txtTimer.setText(formatTime(time));
		txtTimer.setTag(time.toString());
	}
	
	private void showToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * commit writes synchronously, so the value is stored by the time a following startService
	 * call runs; saveInt and saveString do the same.
	 */
	private void saveBoolean(String name, Boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}
	
	/**
	 * Without write-settings permission Settings.System.putInt throws; the exception is swallowed,
	 * so the change simply does not happen.
	 */
	private void setSystemAutoBrightness(boolean state) {
		try{
			Settings.System.putInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS_MODE, 
					state ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		catch (Exception e) {}
	}

	private void saveInt(String name, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	private void saveString(String name, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	/**
	 * Used by onCreate's headless paths: it loads settings from preferences because no UI setup
	 * has run, always turns HALF_SCREEN off, optionally flips and stores FILTER_ON, then pushes
	 * the result to the service.
	 */
	private void applyFilterState(boolean toggle) {
		loadSettings();
		saveBoolean(HALF_SCREEN, false);
		if (toggle) {
			filterOn ^= true;
			saveBoolean(FILTER_ON, filterOn);
		}
		refreshFilterService();
	}

	/**
	 * colorIndex must lie within filterColors, or the default lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String loadFilterColor(int colorIndex) {
		return prefs.getString(FILTER_PREFIX + colorIndex, filterColors[colorIndex]);
	}
	
    /**
     * Writes the system brightness and also this window's brightness as a fraction, e.g. 128 gives
     * 128 / 255 ≈ 0.502. Both steps share one try, so if putInt throws, the window is not changed
     * either.
     */
    private void setScreenBrightness(int value) {
    	try{
	        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.screenBrightness = value / (float)maxChannel;
	        getWindow().setAttributes(lp);
    	}
    	catch (Exception e) {}
	}		

	/**
	 * Edits timer slot slotIndex (0 to 3). OK stores a TimerSlot string under TIMER_n and
	 * reschedules that slot through AppUtils; Delete removes the key and cancels the slot's
	 * alarms; Cancel does nothing. Any dismissal reopens the slot picker.
	 */
	private void showTimerDialog(final int slotIndex) {
		ScrollView timeEdit = (ScrollView)View.inflate(context, R.layout.time_editor, null);
		final TextView txtFrom = (TextView)timeEdit.findViewById(R.id.txtFrom);
		final TextView txtTo = (TextView)timeEdit.findViewById(R.id.txtTo);
		((TextView)timeEdit.findViewById(R.id.txtAutoOn)).setText(autoOnLabel);
		((TextView)timeEdit.findViewById(R.id.txtAutoOff)).setText(autoOffLabel);
		final CheckBox chkDisable = (CheckBox)timeEdit.findViewById(R.id.chkDisable);
		final CheckBox chkOverride = (CheckBox)timeEdit.findViewById(R.id.chkOverride);
		// This local grid shadows the activity's filterGrid and belongs only to the dialog; its
		// selection is read back through the adapter on OK.
		final GridView filterGrid = (GridView)timeEdit.findViewById(R.id.gridFilter);
		filterGrid.setNumColumns(6);
		final ColorGridAdapter adapter = new ColorGridAdapter(context, loadFilterColors(), colorIndex);
		filterGrid.setAdapter(adapter);
		filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				adapter.setSelectedIndex(position);
			}
		});

		chkOverride.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				filterGrid.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		// Defaults are shown first, so an empty slot opens as 18:00 to 06:00, enabled, with no
		// override and the current color selected; a stored slot then overwrites them.
		String val = prefs.getString(TIMER_PREFIX + slotIndex, "");
		showTime(txtFrom, new TimeOfDay(defaultTimeText, 18, 0));
		showTime(txtTo, new TimeOfDay(defaultTimeText, 6, 0));
		chkDisable.setChecked(false);
		chkOverride.setChecked(false);
		adapter.setSelectedIndex(colorIndex);
		if (!val.isEmpty()) {
			TimerSlot slot = new TimerSlot(val);
			TimeOfDay from = slot.getStart();
			TimeOfDay to = slot.getEnd();
			// A null start or end keeps the default time already shown.
			if (from != null) {
				showTime(txtFrom, from);
			}
			if (to != null) {
				showTime(txtTo, to);
			}
			chkDisable.setChecked(!slot.isEnabled());
			chkOverride.setChecked(slot.isColorOverride());
			adapter.setSelectedIndex(slot.getColorIndex());
		}
		
		// setChecked fires the listener only when the state changes, so when the Override box
		// stays unchecked the grid's visibility is set here instead.
		filterGrid.setVisibility(chkOverride.isChecked() ? View.VISIBLE : View.GONE);
		
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.timer) + " #" + (slotIndex + 1) + ": " + getString(R.string.set_active_period))
				.setIcon(R.drawable.clock)
				.setView(timeEdit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dlgInterface, int which) {
						String from = txtFrom.getTag().toString();
						String to = txtTo.getTag().toString();
						// Start and stop are compared by their tag strings. When they are equal,
						// the dialog is shown again instead of saving, and alone: this one's
						// dismissal does not open the slot picker.
						if (from.equals(to)) {
							showToast(getString(R.string.start_and_stop_time));
							((AlertDialog) dlgInterface).setOnDismissListener(null);
							showTimerDialog(slotIndex);
						}
						else {
							// Both times are rebuilt from the tag strings. The slot stores them
							// with the inverse of the Disable box, the Override box (held in
							// repeat) and the grid selection, and the summary is rebuilt before
							// AppUtils reschedules the slot.
							TimeOfDay slotFrom = new TimeOfDay(from);
							TimeOfDay slotTo = new TimeOfDay(to);
							boolean enabled = !chkDisable.isChecked();
							boolean repeat = chkOverride.isChecked();
							saveString(TIMER_PREFIX + slotIndex, new TimerSlot(slotFrom, slotTo, enabled, repeat, adapter.getSelectedIndex()).toString());
							refreshTimerSummary();
							AppUtils.scheduleSlot(prefs, context, slotIndex);
							scheduleChanged = true;
						}
					}})
				.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener(){
					@Override public void onClick(DialogInterface dialog, int which) {
						// The key is removed with a synchronous commit before the summary is
						// rebuilt, so the summary no longer lists this slot.
						prefs.edit().remove(TIMER_PREFIX + slotIndex).commit();
						refreshTimerSummary();
						AppUtils.cancelSlotAlarms(context, slotIndex);
						scheduleChanged = true;
					}})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		
		// Fires after OK, Delete or Cancel alike; the equal-times path clears it so that only the
		// reopened timer dialog is shown.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override public void onDismiss(DialogInterface dialog){
				showTimerSlotPicker();
			}});
		
		AppUtils.fixDialogButtons(dialog);

		dialog.show();
	}

	/**
	 * Called only when isNetworkAvailable is true; onCreate hides the banner otherwise.
	 */
	private void loadBannerAd() {
		bannerAd.setVisibility(View.VISIBLE);

		//Code for google ad
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
	}

	/**
	 * Builds the native ad from the fb_native string resource. The listener's a callback inflates
	 * native_ad_layout into native_ad_container and fills its title, social context, body and
	 * call-to-action views from nativeAd's g, j, h and i. It also loads the icon from e, adds the
	 * AdChoices view, and registers only the title and call-to-action as clickable.
	 */
	private void loadNativeAd() {
		nativeAd = new NativeAd(getApplicationContext(), getApplicationContext().getString(R.string.fb_native));
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void a(Ad ad) {
				nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
				nativeAdContainer.addView(nativeAdView);

				ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
				MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
				TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
				TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
				Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

				nativeAdTitle.setText(nativeAd.g());
				nativeAdSocialContext.setText(nativeAd.j());
				nativeAdBody.setText(nativeAd.h());
				nativeAdCallToAction.setText(nativeAd.i());

				NativeAd.downloadAndDisplayImage(nativeAd.e(), nativeAdIcon);
				nativeAdMedia.setNativeAd(nativeAd);
				LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
				AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
				adChoicesContainer.addView(adChoicesView);

				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);
				nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
			}

			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void b(Ad ad) {
			}

			@Override
			public void c(Ad ad) {
			}
		});
		nativeAd.c();
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which yields false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * XIAOMI_FIX is set before the manufacturer check, so the prompt is considered only on the
	 * first launch through the UI on any device. The manufacturer is compared ignoring case.
	 */
	private void showXiaomiAutoStartPrompt() {
		if (!prefs.getBoolean(XIAOMI_FIX, false)) {
			saveBoolean(XIAOMI_FIX, true);
			if (android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.add_to_auto_start)
						.setMessage(String.format(getString(R.string.xiaomi_phone_detected), getString(R.string.app_name)))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new AutoStartClickListener())
						.setNegativeButton("CANCEL", null)
						.show();
			}
		}
	}

	/**
	 * Starts an explicit component of another package; when it does not exist, startActivity
	 * throws and a toast is shown instead.
	 */
	class AutoStartClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dlg, int which) {
			try {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
				startActivity(intent);
			}
			catch (Exception exc) {
				showToast(getString(R.string.unable_to_open_mi));
			}
		}
	}

	/**
	 * Returns one hex string per grid cell, custom or default, in index order for
	 * ColorGridAdapter.
	 */
	private String[] loadFilterColors() {
		String[] colors = new String[filterColors.length];
		for (int i = 0; i < filterColors.length; i++) {
			 colors[i] = loadFilterColor(i);
		}
		return colors;
	}

	/**
	 * An override index above -1 wins over COLOR_INDEX. For example, OVERRIDE_COLOR_INDEX 2 with
	 * COLOR_INDEX 7 gives colorIndex 2, opacity from ALPHA_2 (35 if unset), and the color from
	 * FILTER_2 or filterColors[2].
	 */
	private void loadSettings(){
		filterOn = prefs.getBoolean(FILTER_ON, true);
		overrideColorIndex = prefs.getInt(OVERRIDE_COLOR_INDEX, -1);
		colorIndex = overrideColorIndex > -1 ? overrideColorIndex : prefs.getInt(COLOR_INDEX, 4);
		opacity = loadAlpha(colorIndex);
		filterColor = loadFilterColor(colorIndex);
	}
	
	private void refreshWidgetCheck() {
		widgetCheck.setChecked(prefs.getBoolean(SHOW_WIDGET, true));
	}

	/**
	 * Requires loadSettings and the view lookups in onCreate first. The seek bar shows opacity
	 * minus 5, so a stored 35 appears as progress 30.
	 */
	private void refreshUi() {
		filterToggle.setChecked(filterOn);
		AppUtils.styleToggleButton(filterToggle);
		opacitySeekBar.setProgress(opacity - 5);
		filterGrid.setNumColumns(6);
		filterGrid.setAdapter(new ColorGridAdapter(this, loadFilterColors(), colorIndex));
		refreshTimerSummary();
		refreshWidgetCheck();
		refreshHalfScreenCheck();
	}

	/**
	 * Scans the four slots and lists only enabled slots whose start and end both parsed, one HTML
	 * line each joined with <br>; with none, it shows the timer_off text.
	 */
	private void refreshTimerSummary() {
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			String val = prefs.getString(TIMER_PREFIX + i, "");
			if (!val.isEmpty()) {
				TimerSlot slot = new TimerSlot(val);
				TimeOfDay from = slot.getStart();
				TimeOfDay to = slot.getEnd();
				if (from != null && to != null && slot.isEnabled()) {
					hours.add("<font color='#006600'>" + autoOnLabel + " " + from.formatTime12() + "</font>&nbsp;&nbsp;|&nbsp;&nbsp;"
							+ "<font color='#990000'>" + autoOffLabel + " " + to.formatTime12() + "</font>"
							);
				}
			}
		}
		
		if (hours.isEmpty()) {
			timerSummary.setText(
					Html.fromHtml("<font color='#990000'>" + getString(R.string.timer_off) + "</font>"));
		}
		else {
			timerSummary.setText(
					Html.fromHtml(TextUtils.join("<br>", hours)));
		}
	}

	/**
	 * Runs on AUTO starts and on UI starts when EXIT_APP was set, bringing FILTER_ON in line with
	 * the schedule. The toggle is touched only when it exists, because the AUTO path runs before
	 * onCreate creates it.
	 */
	private void applyScheduleOverride() {
		if (AppUtils.hasActiveSlot(prefs)) {
			// This local shadows the field. If no active slot is found, the filter is turned off.
			// A slot that overrides the color sets its color index as the override, and otherwise
			// the override is cleared to -1. When hasActiveSlot is false, nothing changes.
			boolean filterOn = false;
			TimerSlot slot = AppUtils.findActiveSlot(prefs);
			if (slot != null) {
				overrideColorIndex = slot.isColorOverride() ? slot.getColorIndex() : -1;
				saveInt(OVERRIDE_COLOR_INDEX, overrideColorIndex);
				filterOn = true;
			}
			this.filterOn = filterOn;
			saveBoolean(FILTER_ON, this.filterOn);
			if (filterToggle != null) {
				filterToggle.setChecked(this.filterOn);
				AppUtils.styleToggleButton(filterToggle);
			}
		}
	}

	/**
	 * Builds one bold "Timer #n" label per slot; a stored slot adds a disabled marker when it is
	 * off, plus its start and end times on a second line.
	 */
	private Spanned[] buildTimerLabels() {
		Spanned[] labels = new Spanned[4];
		for (int i = 0; i < 4; i++) {
			String val = prefs.getString(TIMER_PREFIX + i, "");
			if (val.equals("")) {
				labels[i] = Html.fromHtml("<b>" + getString(R.string.timer) + " #" + (i + 1) + "</b>");
			}
			else {
				TimerSlot slot = new TimerSlot(val);
				labels[i] = Html.fromHtml("<b>" + getString(R.string.timer) + " #" + (i + 1) + "</b>" 
						+ (slot.isEnabled() ? "" : " [" + getString(R.string.disabled) + "]")
						+ "<br>"
						+ autoOnLabel + " " + slot.getStart().formatTime12() + "&nbsp;&nbsp;|&nbsp;&nbsp;" +
						autoOffLabel + " " + slot.getEnd().formatTime12());
			}
		}
		return labels;
	}

	/**
	 * Lists the four slot labels, and tapping item which opens showTimerDialog for slot which.
	 * Delete all is offered only when some TIMER_n key holds a non-empty value.
	 */
	private void showTimerSlotPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setIcon(R.drawable.clock)
			.setTitle(R.string.select_time_slot)
			.setItems(buildTimerLabels(), new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface dialog, int which) {
					showTimerDialog(which);
				}
			})
			.setPositiveButton(android.R.string.cancel, null);
		boolean anySet = false;
		for (int i = 0; i < 4; i++) {
			if (!prefs.getString(TIMER_PREFIX + i, "").isEmpty()) {
				anySet = true;
				break;
			}
		}
		if (anySet) {
			builder.setNegativeButton(R.string.delete_all, new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface dialog, int which) {
					// In this confirmation, OK does nothing and the delete_all button removes
					// every TIMER_n key, then rebuilds the summary and reschedules. Dismissing the
					// confirmation reopens the slot picker.
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.ic_warning)
					.setTitle(R.string.confirm_delete)
					.setMessage(R.string.delete_timers)
					.setPositiveButton(android.R.string.ok, null)
					.setNegativeButton(R.string.delete_all, new DialogInterface.OnClickListener(){
						@Override public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = prefs.edit();
							for (int i = 0; i < 4; i++) {
								editor.remove(MainActivity.TIMER_PREFIX + i);
							}
							editor.commit();
							refreshTimerSummary();
							AppUtils.scheduleAllSlots(prefs, context);
							scheduleChanged = true;
						}})
					.show()
					.setOnDismissListener(new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dlg) {
							showTimerSlotPicker();
						}});
				}});
		}
		AlertDialog dialog = builder.create();
		AppUtils.fixDialogButtons(dialog);
		dialog.show();
	}

	/**
	 * Clears any schedule override first, so a manual color or opacity change replaces it. It then
	 * stores the new FILTER_COLOR and starts the service with UPDATE_COLOR set, without checking
	 * the overlay permission.
	 */
	private void updateFilterService() {
		saveInt(OVERRIDE_COLOR_INDEX, -1);
		saveInt(FILTER_COLOR, colorWithAlpha(filterColor, opacity));
		Intent intent = new Intent(getApplicationContext(), FilterService.class);
		intent.putExtra("UPDATE_COLOR", true);
		startService(intent);
	}

	/**
	 * FILTER_COLOR is always stored, but the service starts only when the overlay is allowed;
	 * canDrawOverlays may open the permission screen on the first denied call.
	 */
	private void refreshFilterService() {
		saveInt(FILTER_COLOR, colorWithAlpha(filterColor, opacity));
		if (canDrawOverlays()) {
			Intent svcIntent = new Intent(this.getApplicationContext(), FilterService.class);
			startService(svcIntent);
		}
	}

	private void refreshHalfScreenCheck() {
		halfScreen = prefs.getBoolean(ALLOW_HALF_SCREEN, false);
		previewCheck.setChecked(halfScreen);		
	}
	
	/**
	 * refreshOpacity moves the opacity bar to this color's stored alpha; when the progress
	 * differs, OpacitySeekListener fires and saves and pushes that value before
	 * updateFilterService runs here.
	 */
	protected void selectFilterColor(int colorIndex) {
		this.colorIndex = colorIndex;
		filterColor = loadFilterColor(this.colorIndex);
		saveInt(COLOR_INDEX, this.colorIndex);
		((ColorGridAdapter)filterGrid.getAdapter()).setSelectedIndex(colorIndex);
		refreshOpacity();
		updateFilterService();
	}
	
	/**
	 * Stored alpha percent for one grid cell, or 35 when none is saved.
	 */
	int loadAlpha(int colorIndex) {
		return prefs.getInt(ALPHA_PREFIX + colorIndex, 35);
	}
	
	/**
	 * Needs the interstitialAd field assigned by onCreate. It calls b on the current instance and
	 * c when that returns true, then replaces the field with a new instance built from
	 * fb_interstitial and calls a on it.
	 */
	public void reloadInterstitialAd() {
		if (interstitialAd.b()) {
			interstitialAd.c();
		}
		interstitialAd = new com.facebook.ads.g(
				getApplicationContext(),
				getApplicationContext().getString(R.string.fb_interstitial)
		);
		interstitialAd.a();
	}

	/**
	 * The picker starts from the stored color, or from the default when the stored hex does not
	 * parse. The first listener stores the picker's hex under FILTER_n; the second removes that
	 * key, restoring the default. Both select this index, rebuild the grid and update the service.
	 */
	protected void editFilterColor(final int colorIndex) {
		String htmlColor = loadFilterColor(colorIndex);
		int color = parseColorOrDefault(htmlColor, filterColors[colorIndex]);
		colorPicker = new ColorPickerDialog(this,
                Color.red(color),
                Color.green(color),
                Color.blue(color),
                new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.colorIndex = colorIndex;
						saveInt(COLOR_INDEX, MainActivity.this.colorIndex);
						filterColor = colorPicker.getHexColor();
						saveString(FILTER_PREFIX + MainActivity.this.colorIndex, filterColor);
						filterGrid.setAdapter(new ColorGridAdapter(context, loadFilterColors(), MainActivity.this.colorIndex));
						updateFilterService();
					}
				},
                new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.colorIndex = colorIndex;
						saveInt(COLOR_INDEX, MainActivity.this.colorIndex);
						filterColor = filterColors[MainActivity.this.colorIndex];
						prefs.edit().remove(FILTER_PREFIX + MainActivity.this.colorIndex).commit();
						filterGrid.setAdapter(new ColorGridAdapter(context, loadFilterColors(), MainActivity.this.colorIndex));
						updateFilterService();
					}
				});
        colorPicker.showDialog();
	}
	
	/**
	 * From M on, without permission, it opens the system write-settings screen once per pending
	 * request and returns false; below M it always returns true.
	 */
	public boolean canWriteSettings(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				if (!writeSettingsRequested) {
					writeSettingsRequested = true;
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, REQUEST_WRITE_SETTINGS_CODE);
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Applies the checkbox's brightness mode and then reapplies the bar's current value to the
	 * system setting and the window.
	 */
	public void chkAutoBrightClicked(View source) {
		setSystemAutoBrightness(autoBrightCheck.isChecked());
		setScreenBrightness(brightnessSeekBar.getProgress());
		reloadInterstitialAd();
	}
	
	/**
	 * From M on, without permission, it returns false, and only on the first call of a pending
	 * request does it toast and open the overlay permission screen.
	 */
	public boolean canDrawOverlays() {
		boolean result = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)){
			result = false;

			if (!overlayRequested) {
				overlayRequested = true;
                showToast(getString(R.string.permission_required));
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_OVERLAY_CODE);
			}
		}
		return result;
	}

	/**
	 * Shows the color's stored alpha on the bar, which also fires OpacitySeekListener when the
	 * progress changes.
	 */
	protected void refreshOpacity() {
		opacity = loadAlpha(colorIndex);
		opacitySeekBar.setProgress(opacity-5);
	}

	public void editClicked(View source) {
		editFilterColor(colorIndex);
		reloadInterstitialAd();
	}

	/**
	 * getInt throws SettingNotFoundException when the mode is unset; that case counts as manual.
	 */
	protected boolean isAutoBrightnessEnabled() {
	    try {
	        return Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System.getInt(
	        		getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	/**
	 * The overlay result is checked one second later by OverlayPermissionCheck on the main thread.
	 * For write settings, the pending flag is cleared so a later canWriteSettings can ask again,
	 * and a toast appears if permission is still missing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_OVERLAY_CODE){
			new Handler().postDelayed(new OverlayPermissionCheck(), 1000);
		}
		else if (requestCode == REQUEST_WRITE_SETTINGS_CODE) {
			writeSettingsRequested = false;
			if(!Settings.System.canWrite(this)){
                showToast(getString(R.string.no_settings_permission));
			}
		}
	}

	/**
	 * Clears the pending flag first. If the overlay is allowed, it also requests write-settings
	 * permission, which may open that screen, and pushes the filter; otherwise it shows a toast.
	 */
	class OverlayPermissionCheck implements Runnable {
		@Override
		public void run() {
			overlayRequested = false;
			if (Settings.canDrawOverlays(context)) {
				canWriteSettings();
				refreshFilterService();
			}
			else {
				showToast(getString(R.string.no_filter_permission));
			}
		}
	}
	
	/**
	 * super.onBackPressed is not called, so this method itself does not finish the activity; it
	 * only shows RateDialog.
	 */
	@Override
	public void onBackPressed() {
		RateDialog dialog = new RateDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		dialog.show();
	}
	
	/**
	 * Preferences are loaded before super.onCreate because the headless start modes need them and
	 * finish without any layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Migrate the legacy widget type setting to size and visibility settings
		if (prefs.contains(WIDGET_TYPE)) {
			// A type of 0 becomes small and hidden, 2 becomes large and visible, and any other
			// value becomes small and visible.
			int widgetType = prefs.getInt(WIDGET_TYPE, 0);
			boolean visible = true;
			if (widgetType == 0) {
				saveString(WIDGET_SIZE, "small");
				visible = false;
			}
			else
			{
				saveString(WIDGET_SIZE, widgetType == 2 ? "large" : "small");
			}
			saveBoolean(SHOW_WIDGET, visible);
			prefs.edit().remove(WIDGET_TYPE).commit();			
		}

		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Intent intent = getIntent();
		String startMode = intent.getStringExtra(START_MODE);
		// PAUSE_MODE is consumed here: it is read once and cleared, and while it was set, AUTO and
		// ALARM starts continue even with EXIT_APP on.
		boolean pausedMode = prefs.getBoolean(PAUSE_MODE, false);
		if (pausedMode) {
			saveBoolean(PAUSE_MODE, false);
		}
		exitAppOnStart = prefs.getBoolean(EXIT_APP, false);
		if (startMode != null) {
			// AUTO recomputes the state from the active slot, while ALARM takes the override index
			// from the intent (-1 when absent). applyFilterState(false) then reloads settings so
			// the override takes effect, and the activity finishes.
			if (startMode.equals(AUTO) || startMode.equals(ALARM)) {
				if (exitAppOnStart && !pausedMode) {
					finish();
					return;
				}
				if (startMode.equals(AUTO)) {
					applyScheduleOverride();
				}
				else {
					 overrideColorIndex = intent.getIntExtra(OVERRIDE_COLOR_INDEX, -1);
					saveInt(OVERRIDE_COLOR_INDEX, overrideColorIndex);
				}
				applyFilterState(false);
				finish();
				return;
			}
			// TOGGLE flips FILTER_ON; SETTINGS only reloads and pushes the current state. Both
			// finish without showing the screen.
			if (startMode.equals(TOGGLE)) {
				applyFilterState(true);
				finish();
				return;
			}
			if (startMode.equals(SETTINGS)) {
				loadSettings();
				refreshFilterService();
				finish();
				return;
			}
			if (startMode.equals(INTERNAL)) {
				internalStart = true;
			}
		}
		// Cleared only on the paths that show the screen; its previous value is kept in
		// exitAppOnStart.
		saveBoolean(EXIT_APP, false);
		
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_main);
		
		//Ad container
		bannerAd = (AdView) findViewById(R.id.adVieww);

		if (isNetworkAvailable()) {
			loadBannerAd();
		}
		else
		{
			bannerAd.setVisibility(View.GONE);
		}

		//Prepare (pre-load) interstitial ad
		interstitialAd = new com.facebook.ads.g(
				getApplicationContext(),
				getApplicationContext().getString(R.string.fb_interstitial)
		);
		interstitialAd.a();

		//Load native ad
		loadNativeAd();

		timerSummary = (TextView)findViewById(R.id.txtTimer);
        opacitySeekBar = (SeekBar)findViewById(R.id.seekOpacity);
		filterGrid = (GridView)findViewById(R.id.gridFilter);
		widgetCheck = (CheckBox)findViewById(R.id.chkWidget);
		previewCheck = (CheckBox)findViewById(R.id.chkPreview);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        
		// The toggle is created in code so its default on and off texts can become the timer
		// labels; loadSettings must run before setChecked(filterOn).
		filterToggle = new ToggleButton(context);
		autoOnLabel = filterToggle.getTextOn().toString();
		autoOffLabel = filterToggle.getTextOff().toString();
		loadSettings();
		filterToggle.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		filterToggle.setChecked(filterOn);
		AppUtils.styleToggleButton(filterToggle);
		actionBar.setCustomView(filterToggle);

		filterToggle.setOnClickListener(new FilterToggleClickListener());

		// Max 75 plus the listener's offset of 5 keeps opacity between 5 and 80.
		opacitySeekBar.setMax(75);

		refreshUi();
		filterGrid.setOnItemClickListener(new FilterItemClickListener());
		filterGrid.setOnItemLongClickListener(new FilterLongClickListener());
		
	    opacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekListener());
	    
	    brightnessSeekBar = (SeekBar)findViewById(R.id.seekBrightness);
	    // Max 254 plus the listener's +1 gives system brightness 1 to 255. The initial progress is
	    // the raw system value, or 1 when it cannot be read.
	    brightnessSeekBar.setMax(maxChannel-1);
	    brightness = 1;
		try {
			brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e) {}
	    autoBrightCheck = (CheckBox)findViewById(R.id.chkAutoBright);
	    autoBrightCheck.setChecked(isAutoBrightnessEnabled());
	    brightnessSeekBar.setProgress(brightness);
	    brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());

	    // HALF_SCREEN is on while this screen is in front; onResume sets it again and onPause
	    // clears it.
	    saveBoolean(HALF_SCREEN, true);
	    if (exitAppOnStart && !internalStart) {
	    	applyScheduleOverride();
	    }
		showXiaomiAutoStartPrompt();
	    refreshFilterService();
		// Every UI start reschedules all four slots through AppUtils.
		AppUtils.scheduleAllSlots(prefs, context);
	}
	
	/**
	 * Same steps as toggleFilterClicked, except that scheduleChanged is left unchanged.
	 */
	class FilterToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View source) {
			filterOn = filterToggle.isChecked();
			AppUtils.styleToggleButton(filterToggle);
			saveBoolean(FILTER_ON, filterOn);
			refreshFilterService();
		}
	}
	
	class FilterItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int colorIndex, long id) {
			selectFilterColor(colorIndex);
		}
	}

	/**
	 * Selects the cell and then opens its editor; returning true consumes the long press.
	 */
	class FilterLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override public boolean onItemLongClick(AdapterView<?> parent,	View v, int colorIndex, long id) {
			MainActivity.this.selectFilterColor(colorIndex);
			MainActivity.this.editFilterColor(colorIndex);
			return true;
		}
	}

	/**
	 * Skipped when settingsClicked is leaving for SettingsActivity, so HALF_SCREEN stays on in
	 * that case.
	 */
	@Override
	protected void onPause() {
		if (!settingsOpened) {
		    saveBoolean(HALF_SCREEN, false);
		    refreshFilterService();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		saveBoolean(HALF_SCREEN, true);
		refreshFilterService();
	}


	/**
	 * Fires for user drags and for setProgress calls alike. Progress 30 gives opacity 35, which is
	 * stored under the current color's ALPHA key and pushed to the service.
	 */
	class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			opacity = progress + 5;
			saveInt(ALPHA_PREFIX + colorIndex, opacity);
			updateFilterService();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			updateFilterService();
		}
	}
	
	/**
	 * Starting a drag requests write-settings permission. Each change writes progress + 1 so the
	 * value is never 0, and the final progress is stored under BRIGHTNESS_ plus the current color
	 * index.
	 */
	class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    	setScreenBrightness(progress+1);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			canWriteSettings();
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			saveInt(BRIGHTNESS_PREFIX + colorIndex, brightnessSeekBar.getProgress());
		}
	}
    
    /**
     * The tapped view's tag supplies the picker's initial time in 24-hour mode. The title uses the
     * on label for txtFrom and the off label otherwise, and the chosen time goes back into the
     * same view's text and tag.
     */
    public void pickTime(View source) {
    	final TextView txtTimer = (TextView)source;
    	TimeOfDay time = new TimeOfDay(txtTimer.getTag().toString());
		TimePickerDialog timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hour, int minute) {
	    		showTime(txtTimer, new TimeOfDay(defaultTimeText, hour, minute));
			}
    	}, 
    	time.getHour(), time.getMinute(), true);
		View titleView = View.inflate(context, R.layout.auto_title, null); 
		TextView titleLabel = (TextView)titleView.findViewById(R.id.txtAutoTitle);
		titleLabel.setText(source.getId() == R.id.txtFrom ? autoOnLabel : autoOffLabel);
		timePicker.setCustomTitle(titleView);
        timePicker.show();
    }
    
    /**
     * The new ALLOW_HALF_SCREEN value is the inverse of the field read before the refresh. Turning
     * it on while the filter is off also turns the filter on, and refreshHalfScreenCheck then
     * reloads the field and checkbox.
     */
    public void previewClicked(View source) {
    	saveBoolean(ALLOW_HALF_SCREEN, !halfScreen);
		if (!halfScreen && !filterOn) {
			filterOn ^= true;
			filterToggle.setChecked(filterOn);
			AppUtils.styleToggleButton(filterToggle);
			saveBoolean(FILTER_ON, filterOn);
		}
		refreshHalfScreenCheck();
		refreshFilterService();
    }

    /**
     * settingsOpened is set before finish so onPause keeps HALF_SCREEN on.
     */
    public void settingsClicked(View source) {
    	settingsOpened = true;
		startActivity(new Intent(context, SettingsActivity.class));
		finish();
		reloadInterstitialAd();
    }    
    
    /**
     * A null source keeps scheduleChanged as it is; any view resets it to false before the
     * toggle's state is stored and pushed.
     */
    public void toggleFilterClicked(View source) {
    	if (source != null) scheduleChanged = false;
		filterOn = filterToggle.isChecked();
		AppUtils.styleToggleButton(filterToggle);
		saveBoolean(FILTER_ON, filterOn);
		refreshFilterService();
    }
    
    public void txtTimerClicked(View source) {
    	showTimerSlotPicker();
    }

	/**
	 * SHOW_WIDGET defaults to true, so the first click stores false.
	 */
	public void widgetClicked(View source) {
		saveBoolean(SHOW_WIDGET, !prefs.getBoolean(SHOW_WIDGET, true));
		refreshWidgetCheck();
		refreshFilterService();
		reloadInterstitialAd();
	}
}
