package com.galviza.bluelight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** When the pause that AppUtils.exitApp set ends, brings the filter back as stored and as the timers say. */
public class PauseAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.startMainActivity(context, MainActivity.AUTO);
	}
}
