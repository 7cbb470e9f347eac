/*
 * Plain holder of three public account flags, all false until set.
 */
package com.valdalin.nest.data;

public class ActivateInfo {
	public boolean isSetPassword;
	public boolean isSetEmail;
	public boolean isActivatedLocation;

	public ActivateInfo()
	{
	}
}
