package com.galviza.bluelight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/** At a timer slot's start, turns the filter on, in the slot's colour when the slot overrides it. */
public class AlarmStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TimerSlot slot = new TimerSlot(intent.getStringExtra("TIMESLOT_INFO"));
		applyAlarm(context, true, slot.isColorOverride() ? slot.getColorIndex() : -1);
	}

	/** Stores the filter state and lets MainActivity's ALARM start apply it. */
	static void applyAlarm(Context context, boolean filterOn, int overrideColorIndex) {
		WakeLockHelper.acquireWakeLock(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MainActivity.FILTER_ON, filterOn).commit();
		Intent myIntent = new Intent(context, MainActivity.class);
		myIntent.putExtra(MainActivity.START_MODE, MainActivity.ALARM);
		myIntent.putExtra(MainActivity.OVERRIDE_COLOR_INDEX, overrideColorIndex);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
		WakeLockHelper.releaseWakeLock();
	}
}
