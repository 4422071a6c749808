package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog, then shows the activity's "paid version not ready" dialog.
 */
class ExitClickListener implements View.OnClickListener {
    final AboutDialog owner;
    private final Dialog dialog;

    ExitClickListener(AboutDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.activity.showPaidNotReady(owner.getContext());
    }
}
