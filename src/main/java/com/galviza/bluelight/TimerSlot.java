package com.galviza.bluelight;

public class TimerSlot {

	@Override
	public String toString() {
		// The fields are comma-joined. An empty start or end writes an empty field, which the
		// string constructor reads back as null.
		return (start == null ? "" : start.toString()) + separator
				+ (end == null ? "" : end.toString()) + separator
				+ (enabled ? "Y" : "N") + separator
				+ (repeating ? "Y" : "N") + separator
				+ slotIndex;
	}


	private TimeOfDay start;
	private TimeOfDay end;
	private boolean enabled;
	private boolean repeating;
	private int slotIndex;
	
	public static String separator = ","; // may not be "colon"

	public TimerSlot(TimeOfDay onTime, TimeOfDay offTime, boolean en,
			boolean rep, int idx) {
		start = onTime;
		end = offTime;
		enabled = en;
		repeating = rep;
		slotIndex = idx;
	}

	public TimerSlot(String comboStr) {
		// The input must have five fields; a missing trailing field throws ArrayIndexOutOfBounds.
		String[] comps = comboStr.split(separator);
		start = comps[0].isEmpty() ? null : new TimeOfDay(comps[0]);
		end = comps[1].isEmpty() ? null : new TimeOfDay(comps[1]);
		enabled = comps[2].equals("Y");
		repeating = comps[3].equals("Y");
		slotIndex = Integer.parseInt(comps[4]);
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isRepeating() {
		return repeating;
	}
	
	public int getSlotIndex() {
		return slotIndex;
	}

	public TimeOfDay getStart() {
		return start;
	}

	public TimeOfDay getEnd() {
		return end;
	}
}
