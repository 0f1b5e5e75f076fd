package com.altefen.android.icliclavorosmart.utils;

/**
 * Class used to give settings/options values.
 * 
 */
public class Const {

	// Top Ten duration (in milliseconds)
	public static final long TOP_TEN_DURATION = 200000;
	
	// Durations in milliseconds
	public static final long FIFTEEN_SECONDS = 15000;
	public static final long TEN_SECONDS = 10000;
	public static final long THREE_SECONDS = 3000;
	public static final long ONE_SECOND = 1000;
	
	public static final String ANY_TYPE = "anyType{}";
	/**
	 * Offer and percettore GUIDs are compared against this value, ignoring case, to choose the
	 * reply message type in CustomAdapterMessage and the icon of an offer in FavoriteRowAdapter.
	 */
	public static final String OFFER_GUID_NULL = "00000000-0000-0000-0000-000000000000";
	
	public enum ServiceAvailability {
		PROVIDED, NOT_PROVIDED, UNAVAILABLE
	}
	
	public enum ServiceType {
        AGENCIES, CPI, INFORM, CAPTAINCES,DRL
	}
	
	public final static String NULL = "null";
			
	public final static String YES = "SI";
	public final static String NO = "NO";
	
	/**
	 * These are strings, not booleans. For example, Const.TRUE is put into intent extras, so the
	 * receiver must read it as a String.
	 */
	public final static String TRUE = "true";
	public final static String FALSE = "false";
}
