package com.galviza.bluelight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** At a timer slot's stop, turns the filter off. */
public class AlarmStopReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmStartReceiver.applyAlarm(context, false, -1);
	}
}
