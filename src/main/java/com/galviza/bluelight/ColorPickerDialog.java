/*
 * Shows a dialog for picking an RGB color with three seek bars and a hex text field, using the
 * red, green and blue fields as the one state that every input writes and every display reads.
 * Moving a bar updates one channel through onProgressChanged, while entering hex text sets all
 * three channels and moves the bars. After each change the preview swatch, hex field and RGB label
 * are redrawn. showDialog must run before the view-touching methods, since that is where the views
 * are looked up.
 */
package com.galviza.bluelight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {
	public Activity activity;
	private int red, green, blue;

	private View colorPickerView;
	SeekBar redSeekBar, greenSeekBar, blueSeekBar;
	View colorView;
	EditText hexEdit;
	private TextView rgbLabel;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener neutralListener;

	public ColorPickerDialog(Activity a, int cr, int cg, int cb, DialogInterface.OnClickListener onPositiveListener,
			DialogInterface.OnClickListener onNeutralListener) {
		activity = a;
		// Each channel outside 0 to 255 becomes 0 rather than being clamped, so both 300 and -5
		// give 0.
		if (cr >= 0 && cr <= 255)
			red = cr;
		else
			red = 0;
		if (cg >= 0 && cg <= 255)
			green = cg;
		else
			green = 0;
		if (cb >= 0 && cb <= 255)
			blue = cb;
		else
			blue = 0;

		positiveListener = onPositiveListener;
		neutralListener = onNeutralListener;
	}

	/**
	 * Empty input just closes editing and restores the current hex text. Otherwise the text is
	 * padded or cut to six digits and split into bytes: "ABC" becomes "ABC000", giving red 171,
	 * green 192 and blue 0, while "1234567" is cut to "123456".
	 */
	private void applyHexInput(String text) {
		if (text.isEmpty()) {
			finishHexEdit();
			return;
		}
		// expand the input width to six by filling zeros if necessary
		text = (text + "00000").substring(0, 6);

		int color = (int) Long.parseLong(text, 16);
		red = (color >> 16) & 0xFF;
		green = (color >> 8) & 0xFF;
		blue = (color >> 0) & 0xFF;

		AppUtils.setRoundedBackground(colorView, Color.rgb(red, green, blue)); // update the visual color simulation

		// Any bar whose value changes here calls onProgressChanged, which stores the same value
		// again.
		redSeekBar.setProgress(red);
		greenSeekBar.setProgress(green);
		blueSeekBar.setProgress(blue);
		refreshDisplay();
		finishHexEdit();
	}

	private void refreshDisplay() {
		// Shows the hex value as six uppercase digits, e.g. 255, 128, 0 as FF8000; Locale.US keeps
		// the case mapping fixed whatever the device language.
		hexEdit.setText(String.format("%02x%02x%02x", red, green, blue).toUpperCase(Locale.US));
		rgbLabel.setText(Html.fromHtml(" (<font color='#990000'>" + red + "</font>, <font color='#00cc00'>" + green
				+ "</font>, <font color='#0099ff'>" + blue + "</font>)"));
	}

	public void showDialog() {
		colorPickerView = View.inflate(activity, R.layout.color_picker, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(R.drawable.filter).setTitle(R.string.custom_filter_color)
				.setView(colorPickerView).setPositiveButton(android.R.string.ok, positiveListener).setNeutralButton(R.string.set_default, neutralListener)
				.setNegativeButton(android.R.string.cancel, null).create();

		// The views are looked up before the listeners and progress values are set, because
		// onProgressChanged and refreshDisplay use colorView, hexEdit and rgbLabel.
		colorView = colorPickerView.findViewById(R.id.colorView);
		redSeekBar = (SeekBar) colorPickerView.findViewById(R.id.redSeekBar);
		greenSeekBar = (SeekBar) colorPickerView.findViewById(R.id.greenSeekBar);
		blueSeekBar = (SeekBar) colorPickerView.findViewById(R.id.blueSeekBar);
		hexEdit = (EditText) colorPickerView.findViewById(R.id.txtHex);
		
		rgbLabel = (TextView) colorPickerView.findViewById(R.id.txtRGB);

		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar.setOnSeekBarChangeListener(this);

		redSeekBar.setProgress(red);
		greenSeekBar.setProgress(green);
		blueSeekBar.setProgress(blue);

		// clicking the guard enables editing of the hex value
		final View clickGuard = colorPickerView.findViewById(R.id.clickGuard);
		clickGuard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hex field stays disabled until the guard is tapped. finishHexEdit disables
				// it again and shows the guard.
				clickGuard.setVisibility(View.GONE);
				hexEdit.setEnabled(true);
				// Each tap installs a fresh listener in place of any earlier one; every editor
				// action applies the text and is consumed by returning true.
				hexEdit.setOnEditorActionListener(new HexEditorActionListener());
				hexEdit.requestFocus();
				hexEdit.selectAll();
				showKeyboard(hexEdit);
			}

			class HexEditorActionListener implements TextView.OnEditorActionListener {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					applyHexInput(v.getText().toString());
					return true;
				}
			}
		});

		AppUtils.setRoundedBackground(colorView, Color.rgb(red, green, blue));
		refreshDisplay();
		AppUtils.fixDialogButtons(dialog);
		dialog.show();
	}

	void showKeyboard(View editText) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Rewrites the hex text from the current channels, so padded or partial input is replaced by
	 * the full value. It then locks the field, shows the guard again and hides the keyboard.
	 */
	void finishHexEdit() {
		refreshDisplay();
		hexEdit.setEnabled(false);
		colorPickerView.findViewById(R.id.clickGuard).setVisibility(View.VISIBLE);
		hideKeyboard(hexEdit);
	}

	void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onProgressChanged(SeekBar sb, int progressChanged, boolean fromUser) {
		// The bar is identified by its view id, and fromUser is ignored, so programmatic
		// setProgress calls also land here.
		if (sb.getId() == R.id.redSeekBar)
			red = progressChanged;
		else if (sb.getId() == R.id.greenSeekBar)
			green = progressChanged;
		else if (sb.getId() == R.id.blueSeekBar)
			blue = progressChanged;
		AppUtils.setRoundedBackground(colorView, Color.rgb(red, green, blue));
		refreshDisplay();
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) {
	}

	public String getHexColor() {
		// Lowercase with a leading '#', unlike the uppercase field text; 255, 128, 0 gives
		// "#ff8000".
		return "#" + String.format("%02x%02x%02x", red, green, blue);
	}
}
