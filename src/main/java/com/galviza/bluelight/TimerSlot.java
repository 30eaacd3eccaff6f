/*
 * One timer entry with start and end times, an enabled flag, and a color override flag with its
 * color index. It round-trips through a comma-separated string such as "a:22:0,a:7:0,Y,N,3".
 */
package com.galviza.bluelight;

public class TimerSlot {

	@Override
	public String toString() {
		// A null time is written as an empty field, which the string constructor reads back as
		// null.
		return (start == null ? "" : start.toString()) + separator
				+ (end == null ? "" : end.toString()) + separator
				+ (enabled ? "Y" : "N") + separator
				+ (colorOverride ? "Y" : "N") + separator
				+ colorIndex;
	}


	private TimeOfDay start;
	private TimeOfDay end;
	private boolean enabled;
	private boolean colorOverride;
	private int colorIndex;
	
	public static String separator = ","; // may not be "colon"

	public TimerSlot(TimeOfDay onTime, TimeOfDay offTime, boolean en,
			boolean override, int overrideIndex) {
		start = onTime;
		end = offTime;
		enabled = en;
		colorOverride = override;
		colorIndex = overrideIndex;
	}

	/**
	 * Splitting on commas leaves each TimeOfDay field's own colons intact for its parser.
	 */
	public TimerSlot(String comboStr) {
		String[] comps = comboStr.split(separator);
		start = comps[0].isEmpty() ? null : new TimeOfDay(comps[0]);
		end = comps[1].isEmpty() ? null : new TimeOfDay(comps[1]);
		enabled = comps[2].equals("Y");
		colorOverride = comps[3].equals("Y");
		colorIndex = Integer.parseInt(comps[4]);
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isColorOverride() {
		return colorOverride;
	}
	
	public int getColorIndex() {
		return colorIndex;
	}

	public TimeOfDay getStart() {
		return start;
	}

	public TimeOfDay getEnd() {
		return end;
	}
}
