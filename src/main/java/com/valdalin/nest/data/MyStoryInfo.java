/*
 * Plain holder of one story's fields, all zero or null at construction.
 */
package com.valdalin.nest.data;

public class MyStoryInfo {
	public String userID;
	public String words;
	public int index;
	public long time;
	public int emotionID;

	public MyStoryInfo()
	{
	}
}
