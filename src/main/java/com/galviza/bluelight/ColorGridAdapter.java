/*
 * Feeds a grid of color swatches, one cell per color string parsed with Color.parseColor, and
 * marks the cell at selectedIndex with a highlight background.
 */
package com.galviza.bluelight;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ColorGridAdapter extends BaseAdapter {
	private Context context;
	private String[] colors;
	int selectedIndex;

	public ColorGridAdapter(Context context, String[] colors, int selectedIndex) {
		this.context = context;
		this.colors = colors;
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * notifyDataSetChanged makes the grid redraw, so the highlight moves to the new cell.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	public int getCount() {
		return colors.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View gridView, ViewGroup parent) {
		if (gridView == null)
			gridView = View.inflate(context, R.layout.grid_cell, null);

		AppUtils.setRoundedBackground(gridView.findViewById(R.id.cell), Color.parseColor(colors[position]));
		// Recycled cells may still carry the old highlight, so every other cell has its background
		// cleared with 0.
		gridView.setBackgroundResource(position == selectedIndex ? R.drawable.hilite : 0); // highlight only the selected cell
		return gridView;
	}

}
