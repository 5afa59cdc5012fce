// Stand-in for the Megvii Face++ liveness licence
// (com.megvii.livenessdetection.LivenessLicenseManager), which no registry serves. There is never
// a licence.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

	public LivenessLicenseManager(Context context) {
	}

	@Override
	public long checkCachedLicense() {
		return 0;
	}
}
