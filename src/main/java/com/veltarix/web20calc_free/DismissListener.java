/*
 * Click handler that dismisses the dialog it was built with, whatever view was clicked.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;

class DismissListener implements View.OnClickListener {

    /**
     * Dialog to close, fixed at construction.
     */
    private final Dialog dialog;
    final AboutDialog owner;

    DismissListener(AboutDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
