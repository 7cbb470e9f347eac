/*
 * Only holds UIType, the tag passed when registering event observers.
 */
package com.valdalin.nest.ui;

public class AndroidUIController {
	public enum UIType
	{
		UT_Entry,
		UT_Main
	}
}
