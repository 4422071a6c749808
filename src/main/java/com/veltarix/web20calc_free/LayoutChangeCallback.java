/*
 * Callback interface with a single no-argument method for signalling that a layout changed.
 */
package com.veltarix.web20calc_free;

interface LayoutChangeCallback {
	void onLayoutChanged();
}
