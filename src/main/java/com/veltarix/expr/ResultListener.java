package com.veltarix.expr;

/**
 * Callback for shapes that receive their source range as start and end, and their label text.
 */
public interface ResultListener {
    void onRange(long start, long end);
    void onMessage(String message);
}
