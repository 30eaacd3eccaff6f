package com.galviza.bluelight;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: MainActivity through the launcher's intent, with the
 * START_MODE given as -Dmode=..., then its screen and the filter's saved state are printed.
 * mvn -q test -Dtest=AppStart [-Dmode=TOGGLE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		ShadowSettings.setCanDrawOverlays(true);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (System.getProperty("mode") != null)
			intent.putExtra(MainActivity.START_MODE, System.getProperty("mode"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
			shadowOf(Looper.getMainLooper()).idle();
			print(controller.get().getWindow().getDecorView(), "");
		}
		System.out.println("saved state: " + new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll()));
	}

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
