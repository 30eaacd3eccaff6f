/*
 * Robolectric tests of the timer slots, which run MainActivity through the Host base class and its
 * prefs, launch, press, alarms and fire helpers. The helpers build slot strings a few hours around
 * the current hour, open a slot's dialog from the timer summary, and find a scheduled alarm by its
 * receiver class. The tests cover saving, scheduling and deleting a slot, refusing an equal start
 * and stop, and the start and stop alarms switching the filter. They also cover the slot string
 * round trip, slots that wrap past midnight, and choosing the lowest-numbered active slot.
 */
package com.galviza.bluelight;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends Host {

	/** A slot string from hours around the current one. */
	static String slotAroundNow(int fromHours, int toHours, boolean enabled, int colorIndex) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Adding 24 before the modulo keeps small negative offsets in range: at hour 0 with
		// fromHours -1, (0 + 24 - 1) % 24 gives 23, not -1. Minutes are always 0.
		return new TimerSlot(new TimeOfDay("DEF", (hour + 24 + fromHours) % 24, 0), new TimeOfDay("DEF", (hour + 24 + toHours) % 24, 0),
				enabled, true, colorIndex).toString();
	}

	/** Opens slot n's dialog from the timer summary. */
	AlertDialog openSlot(MainActivity activity, int n) {
		activity.findViewById(R.id.txtTimer).performClick();
		// The summary opens a list dialog, and clicking entry n replaces it as the latest dialog
		// with that slot's editor.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Saves slot 0 with the default 18:00 to 06:00 and colour 2. */
	MainActivity saveSlot() {
		MainActivity activity = launch(null);
		AlertDialog dialog = openSlot(activity, 0);
		// The override checkbox makes the chosen colour count, which shows as "Y,2" at the end of
		// the saved string.
		dialog.findViewById(R.id.chkOverride).performClick();
		((GridView) dialog.findViewById(R.id.gridFilter)).performItemClick(null, 2, 0);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> receiver) {
		// The first alarm whose saved intent targets the receiver's class is returned, or null if
		// none does.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				return alarm;
		return null;
	}

	@Test
	public void timerDialogSavesSchedulesAndDeletesSlots() {
		MainActivity activity = saveSlot();
		// The stored fields are start, stop, enabled, colour override and colour index, in the
		// same order as the TimerSlot constructor's arguments.
		assertEquals("DEF:18:0,DEF:6:0,Y,Y,2", prefs.getString("TIMER_0", null));
		assertEquals("ON 6:00 PM\u00a0\u00a0|\u00a0\u00a0OFF 6:00 AM", ((TextView) activity.findViewById(R.id.txtTimer)).getText().toString());
		assertEquals(18, hourOf(alarmOf(AlarmStartReceiver.class)));
		assertEquals(6, hourOf(alarmOf(AlarmStopReceiver.class)));
		assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarmOf(AlarmStopReceiver.class).interval);

		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // the picker again
		// The neutral button deletes the slot, and all scheduled alarms go with it.
		press(openSlot(activity, 0), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prefs.contains("TIMER_0"));
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// TIMER_3 is disabled, yet deleting all timers removes it too.
		prefs.edit().putString("TIMER_1", slotAroundNow(1, 2, true, 0)).putString("TIMER_3", slotAroundNow(1, 2, false, 0)).commit();
		activity.findViewById(R.id.txtTimer).performClick();
		// The summary's negative button asks for confirmation, and the confirm dialog's negative
		// button does the deletion.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete all timers?", shadowOf(confirm).getMessage().toString());
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.contains("TIMER_1") || prefs.contains("TIMER_3"));
	}

	static int hourOf(ShadowAlarmManager.ScheduledAlarm alarm) {
		Calendar c = Calendar.getInstance();
		// Hours are read in the default time zone, the same one slotAroundNow uses.
		c.setTimeInMillis(alarm.triggerAtTime);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void equalStartAndStopAreRefused() {
		MainActivity activity = launch(null);
		AlertDialog dialog = openSlot(activity, 0);
		TextView from = dialog.findViewById(R.id.txtFrom);
		from.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// A 6:00 start equals the default 06:00 stop, so saving must be refused.
		picker.updateTime(6, 0);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("6:00 AM", from.getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Start and stop time must differ", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("TIMER_0"));
		boolean shownAgain = false;
		// The refused dialog is shown again as a new dialog holding txtFrom, not as the original
		// one.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
			shownAgain |= shown != dialog && shown.isShowing() && shown.findViewById(R.id.txtFrom) != null;
		assertTrue(shownAgain);
	}

	@Test
	public void slotAlarmsTurnFilterOnInSlotColourAndOff() throws Exception {
		saveSlot();
		fire(alarmOf(AlarmStartReceiver.class));
		assertTrue(prefs.getBoolean(MainActivity.FILTER_ON, false));
		assertEquals(Color.argb(89, 0, 0, 0), filterColor());
		fire(alarmOf(AlarmStopReceiver.class));
		assertFalse(prefs.getBoolean(MainActivity.FILTER_ON, true));
		// After the stop alarm the filter colour is cleared to 0.
		assertEquals(0, filterColor());
	}

	@Test
	public void slotStringsRoundTrip() {
		// A null stop and a disabled flag both survive toString and parsing.
		TimerSlot slot = new TimerSlot(new TimerSlot(new TimeOfDay("DEF", 23, 5), null, false, true, 11).toString());
		assertEquals(23, slot.getStart().getHour());
		assertEquals(5, slot.getStart().getMinute());
		assertNull(slot.getEnd());
		assertFalse(slot.isEnabled());
		assertTrue(slot.isColorOverride());
		assertEquals(11, slot.getColorIndex());
		assertEquals("11:05 PM", slot.getStart().formatTime12());
	}

	static boolean inSlot(int fromHours, int toHours) {
		TimerSlot slot = new TimerSlot(slotAroundNow(fromHours, toHours, true, 0));
		return AppUtils.isNowInSlot(slot.getStart(), slot.getEnd());
	}

	@Test
	public void slotIsActiveWithinItsHoursAcrossMidnightToo() {
		// At 10:00, inSlot(2, 1) runs from 12:00 to 11:00 the next day and covers 10:00, while
		// inSlot(1, -1) runs from 11:00 to 09:00 and leaves it out.
		assertTrue(inSlot(-1, 1));
		assertFalse(inSlot(1, 2));
		// a stop before the start wraps midnight: all day but from the start to the stop
		assertTrue(inSlot(2, 1));
		assertFalse(inSlot(1, -1));
	}

	@Test
	public void lowestActiveSlotWins() {
		// TIMER_0 covers now but is disabled, and TIMER_1 is enabled but not current, so TIMER_2
		// beats TIMER_3 as the lower active index.
		prefs.edit().putString("TIMER_0", slotAroundNow(-1, 1, false, 5))
				.putString("TIMER_1", slotAroundNow(1, 2, true, 6))
				.putString("TIMER_2", slotAroundNow(-1, 1, true, 7))
				.putString("TIMER_3", slotAroundNow(-1, 1, true, 8)).commit();
		assertEquals(7, AppUtils.findActiveSlot(prefs).getColorIndex());
		assertTrue(AppUtils.hasActiveSlot(prefs));
	}
}
