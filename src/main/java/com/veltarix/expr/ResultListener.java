package com.veltarix.expr;

/**
 * Callback that receives ranges as a block id plus a weight, and text messages.
 */
public interface ResultListener {
    void onRange(long blockid, long weight);
    void onMessage(String message);
}
