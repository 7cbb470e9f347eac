/*
 * Holds a score with its time, both zero until set.
 */
package com.valdalin.nest.data;

public class SocialScore {
	public long socialTime;
	public int socialScore;

	public SocialScore()
	{
	}
}
