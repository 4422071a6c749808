/*
 * Browses history with false on click, the same call InputTouchListener makes for releases above
 * the field.
 */
package com.veltarix.web20calc_free;

import android.view.View;

class ScrollDownListener implements View.OnClickListener {
    final MainActivity activity;

    ScrollDownListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.browseHistory(false);
    }
}
