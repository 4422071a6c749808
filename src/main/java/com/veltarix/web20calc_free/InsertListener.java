/*
 * Callback for inserting text, carrying the source view id and a hint.
 */
package com.veltarix.web20calc_free;

/**
 * Insert event with the view id, the text to insert, and a syntax hint.
 */
interface InsertListener {
    void onExpressionEvent(int id, String text, String hint);
}
