/*
 * Opens the history dialog on any click; nothing is evaluated here.
 */
package com.veltarix.web20calc_free;

import android.view.View;

class EvaluateClickListener implements View.OnClickListener {
    final MainActivity activity;

    EvaluateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showHistoryDialog();
    }
}
