/*
 * Keeps up to four daily on/off timer slots, stored as strings under TIMER_0 to TIMER_3 and parsed
 * into TimerSlot. It turns the slots into repeating alarms and checks them against the current
 * time. Each slot index owns two broadcast alarms: request code 666777 plus the index for
 * AlarmStartReceiver, and that value plus 100 for AlarmStopReceiver, so scheduling and cancelling
 * must compute the same codes. The other helpers style views and dialogs, start MainActivity, and
 * end the app after arming a pause alarm.
 */
package com.galviza.bluelight;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

public class AppUtils {
	/**
	 * Returns today's occurrence of the time, or the same time one day later if it has already
	 * passed; with now at 23:00, a 22:00 slot first fires tomorrow at 22:00.
	 */
	static long getNextTriggerMillis(TimeOfDay tod) {
		long targetTime = tod.toTodayMillis();
		if (targetTime < System.currentTimeMillis())
			targetTime += AlarmManager.INTERVAL_DAY;
		return targetTime;
	}

	/**
	 * Lets the android.R.id.title text inside the given view wrap onto several lines, and returns
	 * the same view so it can be passed straight on.
	 */
	public static View allowMultiLineTitle(View topView) {
		TextView title = (TextView) topView.findViewById(android.R.id.title);
		title.setSingleLine(false);
		return topView;
	}

	/**
	 * Scans from index 0 upwards and returns the first slot that is complete, enabled and covers
	 * the current time, so the lower index wins when slots overlap; returns null when none
	 * qualifies.
	 */
	static TimerSlot findActiveSlot(SharedPreferences sharedPrefs) {
		for (int pri = 0; pri < 4; pri++) {
			String timerString = sharedPrefs.getString("TIMER_" + pri, "");
			if (!timerString.isEmpty()) {
				TimerSlot slot = new TimerSlot(timerString);
				TimeOfDay onTime = slot.getStart();
				TimeOfDay offTime = slot.getEnd();
				if (onTime != null && offTime != null && slot.isEnabled() && isNowInSlot(onTime, offTime))
					return slot;
			}
		}
		return null;
	}

	public static void fixDialogButtons(final AlertDialog dialog) {
		if (Locale.getDefault().getLanguage().startsWith("en")) // only patch the button layout for non-English languages
			return;
		// The styler runs on show, once the dialog's buttons and their parent layout have been
		// built.
		dialog.setOnShowListener(new DialogButtonStyler(dialog));
	}

	/**
	 * Rebuilds both PendingIntents with the same request codes and receiver classes that
	 * scheduleSlot uses, so AlarmManager matches and cancels them; the extras those alarms carry
	 * play no part in the match.
	 */
	static void cancelSlotAlarms(Context context, int slot) {
		int requestCode = 666777 + slot;
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmStartReceiver.class);
		alarmMgr.cancel(PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		intent = new Intent(context, AlarmStopReceiver.class);
		alarmMgr.cancel(PendingIntent.getBroadcast(context, requestCode + 100, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static void exitApp(Context context, SharedPreferences prefs) {
		// commit writes synchronously, which matters here because System.exit below ends the
		// process before any deferred write could run.
		prefs.edit().putBoolean("EXIT_APP", true).commit();
		prefs.edit().putBoolean("PAUSE_MODE", true).commit();
		// wake the pause receiver in five minutes
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pauseIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, PauseAlarmReceiver.class),
				PendingIntent.FLAG_ONE_SHOT);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, pauseIntent);
		context.stopService(new Intent(context, FilterService.class));
		System.exit(0);
	}

	public static void startMainActivity(Context context, String mode) {
		Intent myIntent = new Intent(context, MainActivity.class);
		myIntent.putExtra("START_MODE", mode);
		// NEW_TASK lets this start from a non-activity context; SINGLE_TOP reuses a MainActivity
		// already on top, which then gets START_MODE through onNewIntent.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	}

	static void scheduleAllSlots(SharedPreferences sharedPrefs, Context context) {
		for (int priority = 0; priority < 4; priority++) {
			scheduleSlot(sharedPrefs, context, priority);
		}
	}

	static void scheduleSlot(SharedPreferences sharedPrefs, Context context, int priority) {
		// Cancelling first means a slot that was cleared, disabled or left incomplete ends up with
		// no alarms, and an edited slot does not keep its old times.
		cancelSlotAlarms(context, priority);

		String timerString = sharedPrefs.getString("TIMER_" + priority, "");
		if (!timerString.isEmpty()) {
			TimerSlot slot = new TimerSlot(timerString);
			TimeOfDay onTime = slot.getStart();
			TimeOfDay offTime = slot.getEnd();
			if (onTime != null && offTime != null && slot.isEnabled()) {
				AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				int requestCode = priority + 666777;
				Intent intent = new Intent(context, AlarmStartReceiver.class);
				intent.putExtra("TIMESLOT_INFO", slot.toString());
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, getNextTriggerMillis(onTime), AlarmManager.INTERVAL_DAY,
						PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				intent = new Intent(context, AlarmStopReceiver.class);
				intent.putExtra("TIMESLOT_INFO", slot.toString());
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, getNextTriggerMillis(offTime), AlarmManager.INTERVAL_DAY,
						PendingIntent.getBroadcast(context, requestCode + 100, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}
	}

	public static void setRoundedBackground(View view, int color) {
		view.setBackgroundResource(R.drawable.rounded_corners);
		((GradientDrawable) view.getBackground()).setColor(color);
	}

	public static void styleToggleButton(ToggleButton tb) {
		tb.setTextColor(Color.WHITE);
		tb.getBackground().setColorFilter( tb.isChecked() ? 0xFF00AA00 : 0xFFAA0000, PorterDuff.Mode.SRC_ATOP); // green : red
	}

	/**
	 * Compares now with both times placed on today's date. When off is after on, the slot is
	 * active between them with both ends included, e.g. 08:00 to 17:00. Otherwise the slot wraps
	 * midnight; for 22:00 to 06:00, 23:00 and 03:00 are active and 12:00 is not. Equal on and off
	 * times take the wrap branch and count as active all day.
	 */
	static boolean isNowInSlot(TimeOfDay onTime, TimeOfDay offTime) {
		long nowTime = System.currentTimeMillis();
		long onMillis = onTime.toTodayMillis();
		long offMillis = offTime.toTodayMillis();

		if (offMillis > onMillis) { // "regular" slot, same-day used as well
			if (nowTime >= onMillis && nowTime <= offMillis)
				return true; // active now
		} else { // Midnight wrap slot
			if (nowTime > offMillis) { // "tomorrow"
				return (nowTime >= onMillis);
			} else {
				return true; // "yesterday"
			}
		}
		return false;
	}

	/**
	 * True as soon as any stored slot is complete and enabled; unlike findActiveSlot, it ignores
	 * the current time.
	 */
	static boolean hasActiveSlot(SharedPreferences sharedPrefs) {
		for (int pri = 0; pri < 4; pri++) {
			String timerString = sharedPrefs.getString("TIMER_" + pri, "");
			if (!timerString.isEmpty()) {
				TimerSlot slot = new TimerSlot(timerString);
				TimeOfDay onTime = slot.getStart();
				TimeOfDay offTime = slot.getEnd();
				if (onTime != null && offTime != null && slot.isEnabled())
					return true;
			}
		}
		return false;
	}

	/**
	 * Reworks the dialog's buttons once shown. Each button is handled in its own try, so an absent
	 * one, such as a missing neutral button, is skipped and the rest are still styled.
	 */
	static class DialogButtonStyler implements DialogInterface.OnShowListener {
		private final AlertDialog dialog;

		DialogButtonStyler(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onShow(DialogInterface dialogInterface) {
			int[] buttonIds = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
			for (int i = 0; i < buttonIds.length; i++) {
				try {
					Button button = dialog.getButton(buttonIds[i]);
					button.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					if (i == 0) { // lay the buttons out in one row
						LinearLayout parent = (LinearLayout) button.getParent();
						parent.setOrientation(LinearLayout.HORIZONTAL);
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
