package com.veltarix.web20calc_free;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final MainActivity activity;

    ToggleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Flips the angle mode, then refreshes the button so it shows the new state.
        activity.renderContext.radianMode = !activity.renderContext.radianMode;
        activity.updateDegreeButton();
    }
}
