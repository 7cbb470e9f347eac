// Stand-in for the old Facebook Android SDK: only the request listener that the sign-in code implements.
package com.facebook.android;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
	}
}
