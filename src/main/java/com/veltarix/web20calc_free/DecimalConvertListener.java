package com.veltarix.web20calc_free;

import android.view.View;

class DecimalConvertListener implements View.OnClickListener {
    final MainActivity activity;

    DecimalConvertListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String expr = activity.getInput();
        // Empty input is evaluated unchanged.
        if(expr.length() > 0) {
            expr = expr.replaceAll("((0x)|(0b)|( in dec)|( in hex)|( in bin))$", "");
            // Only input still holding a hex or binary literal gets " in dec"; plain decimals are
            // evaluated without the stripped suffix.
            if(expr.indexOf("0x") >= 0 || expr.indexOf("0b") >= 0) {
                expr = MainActivity.normalizeExpression(expr) + " in dec";
                activity.pushInput(expr);
            } else if(!expr.equals(activity.getInput())) {
                activity.pushInput(expr);
            }
        }
        activity.evaluate();
    }
}
