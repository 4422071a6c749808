/*
 * Callback interface with a single no-argument method for signalling a refresh.
 */
package com.veltarix.web20calc_free;

interface RefreshCallback {
	public void onRefresh();
}
