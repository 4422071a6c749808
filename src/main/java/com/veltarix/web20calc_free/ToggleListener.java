package com.veltarix.web20calc_free;

/**
 * Toggle event with the view id, command, and whether it is the down or mode-1 case.
 */
interface ToggleListener {
    void onToggle(int id, String command, boolean down);
}
