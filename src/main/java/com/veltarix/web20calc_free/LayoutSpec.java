package com.veltarix.web20calc_free;

/**
 * Holds a label, x and y offsets, and flags that start at 0.
 */
class LayoutSpec {
    String label;
    float offsetX;
    float offsetY;
    int flags = 0;
}
