package com.galviza.bluelight;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Settings screen that always hands control back to MainActivity when it loses the foreground,
 * unless suppressExitOnPause was set before starting another activity from here.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences preferences;
	Context context = this;
	protected boolean suppressExitOnPause = false; // set while another activity is started from here, so onPause does not exit

	// list of the preference KEYS whose summary displays the <ENTRY>
	String[] widgetPrefKeys = new String[] { "WIDGET_SIZE", "WIDGET_CLICK", "WIDGET_LONG_CLICK", "WIDGET_DOUBLE_CLICK" };

	boolean transientFlag = false;

	private void startMainActivity(String mode) {
		Intent myIntent = new Intent(context, MainActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("START_MODE", mode);
		context.startActivity(myIntent);
	}

	// refresh the summary for any widget preference
	void refreshSummaries(String key) {
		for (String prefKey : widgetPrefKeys)
			if (key == null || prefKey.equals(key))
				refreshSummary(prefKey);
	}

	void refreshSummary(String key) {
		// Each key in widgetPrefKeys must be a ListPreference on this screen, or the cast or the
		// setSummary call fails.
		ListPreference widgetPref = (ListPreference) getPreferenceScreen().findPreference(key);
		widgetPref.setSummary(widgetPref.getEntry()); // show the human-readable <ENTRY> value of the preference as the summary
	}

	@Override
	public void onBackPressed() {
		startMainActivity("INTERNAL");
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			setTitle(getString(R.string.app_name) + " " + version);
		} catch (Exception e) {
			// do nothing
		}

		// Set click listener for "HIDE_NOTIFICATIONS" preference
		getPreferenceScreen().findPreference("HIDE_NOTIFICATIONS").setOnPreferenceClickListener(new NotificationClickListener());

		// Set click listener for Xiaomi preference
		Preference xiaomiAutoStart = getPreferenceScreen().findPreference("XIAOMI_AUTO_START");
		// The auto-start entry stays on the screen only on Xiaomi devices; elsewhere it is
		// removed.
		if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
			xiaomiAutoStart.setOnPreferenceClickListener(new AutoStartClickListener());
		else
			getPreferenceScreen().removePreference(xiaomiAutoStart);

		// Set click listener for Exit Preference
		getPreferenceScreen().findPreference("CLEAR_AND_EXIT").setOnPreferenceClickListener(new ExitClickListener());
		getPreferenceScreen().findPreference("PAUSE_FILTER").setOnPreferenceClickListener(new PauseFilterClickListener());

		// A null key refreshes every entry in widgetPrefKeys.
		refreshSummaries(null); // start the widget summaries

		// The listener is registered in onResume, which runs after onCreate, so preferences is
		// already set by then.
		preferences = getPreferenceScreen().getSharedPreferences();
	}

	@Override
	protected void onPause() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		// suppressExitOnPause is cleared again in onResume, so it only covers a single trip to
		// another activity and back.
		if (!suppressExitOnPause) { // leave settings unless another activity was started from here
			preferences.edit().putBoolean("HALF_SCREEN", false).commit();
			FilterService.refreshWidget();
			startMainActivity("INTERNAL");
			finish();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		suppressExitOnPause = false;
		preferences.registerOnSharedPreferenceChangeListener(this);
		// HALF_SCREEN stays true only while this screen is in the foreground; onPause writes false
		// before leaving.
		preferences.edit().putBoolean("HALF_SCREEN", true).commit();
		FilterService.refreshWidget();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This is a substring test on one joined string, so a key such as "GRAY" or "WIDGET" also
		// matches. A null key would throw here.
		if ("WIDGET_SIZE|TRANSPARENT_WIDGET|GRAY_WIDGET|DIAGONAL_PREVIEW".contains(key)) // if any widget visual preference changed
			FilterService.refreshWidget(); // refresh the widget
		refreshSummaries(key); // refresh the summary if any widget preference changed
	}

	// Click listener for Auto Start preference
	class AutoStartClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			try {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, R.string.unable_to_open_mi, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}

	// Click listener for Notification preference
	class NotificationClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent();

			// API 26 and later use the official EXTRA_APP_PACKAGE extra.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0 and later
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra("app_package", context.getPackageName());
				intent.putExtra("app_uid", context.getApplicationInfo().uid);

			} else {
				// Before API 21 there is no per-app notification screen, so this opens app details
				// and a toast tells the user where to tap.
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				Toast.makeText(context, R.string.click_notification, Toast.LENGTH_SHORT).show();
			}
			// This must be set before startActivity, because starting the activity triggers
			// onPause.
			suppressExitOnPause = true; // do not exit app on "onPause" when starting this "other" activity
			context.startActivity(intent);
			return false;
		} // end onPreferenceClick
	}// end NotificationClickListener

	class PauseFilterClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// exitApp ends with System.exit(0), so nothing after it runs, and its return value is
			// never used.
			finish();
			AppUtils.exitApp(context, preferences);
			return true;
		}
	}

	// Click listener for Exit app preference
	class ExitClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			new AlertDialog.Builder(context).setIcon(R.drawable.exit)
					.setTitle(String.format(getString(R.string.confirm_exit), getString(R.string.app_name))).setMessage(R.string.exit_message)
					.setPositiveButton(R.string.exit, new ExitConfirmListener()).setNegativeButton(android.R.string.cancel, null).show();
			return true;
		}

		// Confirmation listener for ExitClickListener
		class ExitConfirmListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				preferences.edit().putBoolean("EXIT_APP", true).commit(); // mark as explicit exit
				context.stopService(new Intent(context, FilterService.class));
				finish();
				// EXIT_APP is committed synchronously first so the flag is on disk before the
				// process is killed.
				System.exit(0);
			}
		}
	}
}
