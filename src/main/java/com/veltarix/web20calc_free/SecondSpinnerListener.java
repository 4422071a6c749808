/*
 * Reevaluates the input whenever the second spinner's selection changes, so the result follows the
 * chosen entry; clearing the selection does nothing.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    SecondSpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        activity.evaluate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // NO-OP
    }
}
