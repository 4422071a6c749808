/*
 * Stand-in for the Google Play Licensing library (LVL), which no registry serves here: the callback
 * that LicenseChecker answers. Only the members that LicenseResultHandler implements.
 */
package com.google.android.vending.licensing;

/**
 * Lacks the library's ERROR_ code constants.
 */
public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
