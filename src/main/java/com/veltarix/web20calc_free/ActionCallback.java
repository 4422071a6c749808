/*
 * Callback with one no-argument method, onAction, that returns nothing.
 */
package com.veltarix.web20calc_free;

interface ActionCallback {
    void onAction();
}
