package com.veltarix.web20calc_free;

/**
 * String event with the view id and two strings, such as a label and a key.
 */
interface StringListener {
    void onStringEvent(int id, String s1, String s2);
}
