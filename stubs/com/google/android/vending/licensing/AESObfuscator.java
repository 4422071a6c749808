/*
 * Stand-in for the Google Play Licensing library (LVL), which no registry serves here: the
 * obfuscator whose output MainActivity compares with the stored licence entry. It holds no key, so
 * each call returns a new random token that matches no stored entry.
 */
package com.google.android.vending.licensing;

import java.util.UUID;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}

	public String obfuscate(String original, String key) {
		// Returns a random token on every call; the library's AES output is deterministic.
		return UUID.randomUUID().toString();
	}
}
