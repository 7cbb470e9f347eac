package com.valdalin.nest.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class JCustomFunction {
	public static Activity _superActivity;
	public static Activity _currentActivity;

	private static final String PREFS_NAME = "nest";
	private static final String PREF_LOCATION_AGREEMENT = "location_agreement";

	private static Bitmap _userImage;

	public enum LocationAgreementValue
	{
		NotYet,
		Yes,
		No
	}

	public static void setUserImage(Bitmap image)
	{
		_userImage = image;
	}

	public static Bitmap getUserImage()
	{
		return _userImage;
	}

	public static int GetPixel(int dp)
	{
		float density = _superActivity.getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}

	public static int GetResourceID(String name, String defType)
	{
		return _superActivity.getResources().getIdentifier(name, defType, _superActivity.getPackageName());
	}

	public static String JGetString(String key)
	{
		int id = GetResourceID(key, "string");
		return id == 0 ? key : _superActivity.getResources().getString(id);
	}

	private static SharedPreferences GetPreferences()
	{
		return _superActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static LocationAgreementValue CheckLocationAgreement()
	{
		return LocationAgreementValue.valueOf(GetPreferences().getString(PREF_LOCATION_AGREEMENT, LocationAgreementValue.NotYet.name()));
	}

	public static void SetLocationAgreement(boolean agreed)
	{
		GetPreferences().edit().putString(PREF_LOCATION_AGREEMENT, (agreed ? LocationAgreementValue.Yes : LocationAgreementValue.No).name()).commit();
	}
}
