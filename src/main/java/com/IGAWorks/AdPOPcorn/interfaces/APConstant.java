/*
 * Groups string and integer constants in nested classes: marketplace identifiers, a view flag that
 * openEventView sums into its customView value, and key and value strings for gender and age.
 */
package com.IGAWorks.AdPOPcorn.interfaces;

public class APConstant {
	public class MARKET {
		public static final String GOOGLE = "google";
		public static final String SKT = "tstore";
		public static final String KT = "olleh";
		public static final String UPLUS = "uplus";
	}
	
	public class VIEW {
		public static final int DISABLE_MORE_EVENT_BUTTON = 1;
	}
	
	public class Key {
		public static final String GENDER = "gender";
		public static final String AGE = "age";
	}
	
	public class Value {
		public static final String MALE = "male";
		public static final String FEMALE = "female";
	}
}
