/*
 * Holds two static text buffers for collected log text: ClearString resets both to "W", AddString
 * and AddString2 each append to one buffer, and the Print methods return its current text.
 */
package com.renmelor.RuleTheSky;

public class SeLog {

	public static String LogString;
	public static String LogString2;
	
	public static void AddString( String str )
	{
		LogString += str;
	}
	
	public static void ClearString()
	{
		LogString = "W";
		LogString2 = "W";
	}
	
	public static String PrintString()
	{
		return LogString;
	}
	
	public static void AddString2( String str )
	{
		LogString2 += str;
	}
	
	public static String PrintString2()
	{
		return LogString2;
	}
}
