/*
 * Callback with one no-argument method, onDone, that returns nothing.
 */
package com.veltarix.web20calc_free;

interface VoidCallback {
    void onDone();
}
