package com.valdalin.nest.ui.main;

import android.app.Activity;

/**
 * Holds the social main window while it is open.
 */
public class MainUIController {
	public static Activity _mainActivity;
}
