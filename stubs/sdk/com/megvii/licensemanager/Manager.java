// Stand-in for the Megvii Face++ licence client (com.megvii.licensemanager.Manager), which no
// registry serves. The licence server always refuses: no licence is ever taken or cached.
package com.megvii.licensemanager;

import android.content.Context;

public class Manager {

	public Manager(Context context) {
	}

	public void registerLicenseManager(ILicenseManager licenseManager) {
	}

	/** Gets no licence: the stand-in licence server refuses every request. */
	public void takeLicenseFromNetwork(String uuid) {
	}
}
