// Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile): finds the expansion files in the app's obb folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class APKExpansionSupport {
	/**
	 * The paths of the main and patch expansion files of the given versions that exist, main
	 * first. A version of 0 or less asks for no file.
	 */
	public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
		String packageName = ctx.getPackageName();
		File root = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ArrayList<String> ret = new ArrayList<String>();
		if (mainVersion > 0) {
			File main = new File(root, "main." + mainVersion + "." + packageName + ".obb");
			if (main.isFile()) {
				ret.add(main.getPath());
			}
		}
		if (patchVersion > 0) {
			File patch = new File(root, "patch." + patchVersion + "." + packageName + ".obb");
			if (patch.isFile()) {
				ret.add(patch.getPath());
			}
		}
		return ret.toArray(new String[ret.size()]);
	}
}
