/*
 * Stand-in for the Google Play Licensing library (LVL), which no registry serves here. There is no
 * licence server to ask, so every check is refused: checkAccess always answers dontAllow. It holds
 * no key and nothing it does can grant a licence.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	/** The library's reason code for a refused licence. */
	static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		// Refuses at once, synchronously; the library first queries Google Play asynchronously.
		callback.dontAllow(NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
