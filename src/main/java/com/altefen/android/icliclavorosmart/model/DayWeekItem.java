/*
 * One weekday's opening hours as two ranges, morning and afternoon. Any time equal to
 * Const.ANY_TYPE is stored as the placeholder "--:--" so it can be shown directly.
 */
package com.altefen.android.icliclavorosmart.model;

import com.altefen.android.icliclavorosmart.utils.Const;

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
		// Each time is checked on its own, and equals is called on the argument, so a null time
		// throws NullPointerException. The day is stored unchanged.
		this.morningFrom = (morningFrom.equals(Const.ANY_TYPE)) ? "--:--" : morningFrom;
		this.morningTo = (morningTo.equals(Const.ANY_TYPE)) ? "--:--" : morningTo;
		this.afternoonFrom = (afternoonFrom.equals(Const.ANY_TYPE)) ? "--:--" : afternoonFrom;
		this.afternoonTo = (afternoonTo.equals(Const.ANY_TYPE)) ? "--:--" : afternoonTo;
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
