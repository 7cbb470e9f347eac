/*
 * Exposes one permission name string as a constant in a nested permission class.
 */
package com.valdalin.nest;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.renmelor.RuleTheSky.permission.C2D_MESSAGE";
	}
}
