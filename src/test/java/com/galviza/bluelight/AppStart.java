/*
 * Prints how the app starts under Robolectric: start() opens MainActivity through the package's
 * launcher intent and Host.start, optionally with a START_MODE from the mode system property, then
 * dumps the visible view tree and the sorted contents of the default SharedPreferences.
 */
package com.galviza.bluelight;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import java.util.TreeMap;

/**
 * The app's start in its host, Robolectric: MainActivity through the launcher's intent, with the
 * START_MODE given as -Dmode=..., then its screen and the filter's saved state are printed.
 * mvn -q test -Dtest=AppStart [-Dmode=TOGGLE]
 */
public class AppStart extends Host {

	@Test
	public void start() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (System.getProperty("mode") != null)
			intent.putExtra(MainActivity.START_MODE, System.getProperty("mode"));
		Activity activity = start(intent).get();
		// A mode that finishes the activity in onCreate leaves no screen to print.
		if (!activity.isFinishing())
			print(activity.getWindow().getDecorView(), "");
		// TreeMap sorts the keys so every run prints them in the same order.
		System.out.println("saved state: " + new TreeMap<>(prefs.getAll()));
	}

	/**
	 * Prints one line per visible view, indented two spaces per level, with its id name, text,
	 * checked state and progress/max where present; an invisible view hides its whole subtree. The
	 * timer label prints as TextView #txtTimer "Timer off".
	 */
	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0)
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		if (view instanceof CompoundButton)
			line.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
		if (view instanceof ProgressBar)
			line.append(" progress ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
