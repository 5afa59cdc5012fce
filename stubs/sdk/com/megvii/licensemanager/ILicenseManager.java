// Stand-in for the Megvii Face++ licence manager type (com.megvii.licensemanager), which no
// registry serves: the common type Manager.registerLicenseManager takes.
package com.megvii.licensemanager;

public interface ILicenseManager {

	/** Seconds the cached licence stays valid; 0 when there is none. */
	long checkCachedLicense();
}
