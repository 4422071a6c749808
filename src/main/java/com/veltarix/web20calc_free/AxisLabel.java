/*
 * Plain data that GraphRenderTask reads to place each label's backing box and text.
 */
package com.veltarix.web20calc_free;

/**
 * Holds a label, its x and y position on the graph, and flags that start false.
 */
class AxisLabel {
    String text;
    float x;
    float y;
    boolean pinned, farSide, onYAxis;

    AxisLabel(float x, float y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }
}
