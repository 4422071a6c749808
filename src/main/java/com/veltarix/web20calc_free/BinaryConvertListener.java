/*
 * Rewrites nonempty input to request a binary result, then evaluates whether or not the input was
 * empty.
 */
package com.veltarix.web20calc_free;

import android.view.View;

class BinaryConvertListener implements View.OnClickListener {
    final MainActivity activity;

    BinaryConvertListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String expr = activity.getInput();
        if(expr.length() > 0) {
            // Drops one trailing prefix or suffix, so "255 in hex" becomes "255 in bin" rather
            // than gaining a second suffix.
            expr = expr.replaceAll("((0x)|(0b)|( in dec)|( in hex)|( in bin))$", "");
            expr = MainActivity.normalizeExpression(expr) + " in bin";
            activity.pushInput(expr);
        }
        activity.evaluate();
    }
}
