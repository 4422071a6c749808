package com.veltarix.web20calc_free;

/**
 * Command event with the view id, the command and a syntax hint.
 */
interface StringListener {
    void onStringEvent(int id, String command, String hint);
}
