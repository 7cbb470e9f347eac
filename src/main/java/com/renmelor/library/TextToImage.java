package com.renmelor.library;

/**
 * Main.initGame makes one for the engine, which draws its text through it; Java code calls
 * nothing else on it.
 */
public class TextToImage {
	public TextToImage()
	{
	}
}
