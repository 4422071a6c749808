package com.veltarix.web20calc_free;

/**
 * Toggle event with the view id, syntax hint, and whether it is the down or mode-1 case.
 */
interface ToggleListener {
    void onToggle(int id, String hint, boolean down);
}
