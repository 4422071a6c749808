package com.veltarix.web20calc_free;

/**
 * Insert event with the view id, the text to insert, and a label.
 */
interface InsertListener {
    void onExpressionEvent(int id, String command, String label);
}
