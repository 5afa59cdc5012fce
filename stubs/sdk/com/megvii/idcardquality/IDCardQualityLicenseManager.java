// Stand-in for the Megvii Face++ ID-card quality licence
// (com.megvii.idcardquality.IDCardQualityLicenseManager), which no registry serves. There is
// never a licence.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

	public IDCardQualityLicenseManager(Context context) {
	}

	@Override
	public long checkCachedLicense() {
		return 0;
	}
}
