/*
 * Stand-in for the Google Play Licensing library (LVL), which no registry serves here: the policy
 * MainActivity hands to LicenseChecker. The stand-in checker refuses without asking it, so it
 * keeps nothing.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	/**
	 * Stores nothing, unlike the library's persisted policy.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
