/*
 * Browses history with true on click, the same call InputTouchListener makes for releases below
 * the field.
 */
package com.veltarix.web20calc_free;

import android.view.View;

class ScrollUpListener implements View.OnClickListener {
    final MainActivity activity;

    ScrollUpListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.browseHistory(true);
    }
}
