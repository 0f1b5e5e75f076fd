package com.altefen.android.icliclavorosmart.model;

/**
 * Opening hours of one day, as morning and afternoon from/to strings.
 */
public class DayWeekItem {

	protected String day;
	protected String morningFrom;
	protected String morningTo;
	protected String afternoonFrom;
	protected String afternoonTo;
	
	public DayWeekItem() {
		// nothing to do here
	}
	
	public DayWeekItem(String day, String morningFrom, String morningTo, String afternoonFrom, String afternoonTo) {
		this.day = day;
		// The text "anyType{}" marks a missing time and is stored as "--:--". A null argument
		// throws NullPointerException.
		this.morningFrom = (morningFrom.equals("anyType{}")) ? "--:--" : morningFrom;
		this.morningTo = (morningTo.equals("anyType{}")) ? "--:--" : morningTo;
		this.afternoonFrom = (afternoonFrom.equals("anyType{}")) ? "--:--" : afternoonFrom;
		this.afternoonTo = (afternoonTo.equals("anyType{}")) ? "--:--" : afternoonTo;
	}
	
	public String getDay() {
		return day;
	}

	public String getMorningFrom() {
		return morningFrom;
	}

	public String getMorningTo() {
		return morningTo;
	}

	public String getAfternoonFrom() {
		return afternoonFrom;
	}

	public String getAfternoonTo() {
		return afternoonTo;
	}
	
}
