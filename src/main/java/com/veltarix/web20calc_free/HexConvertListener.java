/*
 * Rewrites nonempty input to request a hexadecimal result, then evaluates whether or not the input
 * was empty.
 */
package com.veltarix.web20calc_free;

import android.view.View;

class HexConvertListener implements View.OnClickListener {
    final MainActivity activity;

    HexConvertListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String expr = activity.getInput();
        if(expr.length() > 0) {
            // Drops one trailing prefix or suffix, so "255 in bin" becomes "255 in hex" rather
            // than gaining a second suffix.
            expr = expr.replaceAll("((0x)|(0b)|( in dec)|( in hex)|( in bin))$", "");
            expr = MainActivity.normalizeExpression(expr) + " in hex";
            activity.pushInput(expr);
        }
        activity.evaluate();
    }
}
