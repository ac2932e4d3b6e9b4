package com.lanvivel.library;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the running app's package.
 */
public class LanvivelApp {

	public LanvivelApp() {
	}

	/**
	 * The manifest's versionCode, or -1 when the package cannot be read.
	 */
	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
