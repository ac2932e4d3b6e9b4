package com.lanvivel.library;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether an accessibility service of this app is switched on in the system settings.
 */
public class LanvivelAccessibility {

	public LanvivelAccessibility() {
	}

	public boolean isEnabled(Context context) {
		int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (enabled != 1 || services == null) {
			return false;
		}
		// The setting lists "package/service" names separated by ':'.
		for (String service : services.split(":")) {
			if (service.startsWith(context.getPackageName() + "/")) {
				return true;
			}
		}
		return false;
	}
}
