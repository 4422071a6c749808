/*
 * Click handler that dismisses the dialog it was given; VariablesDialog passes itself as that
 * dialog.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final VariablesDialog owner;
    private final Dialog dialog;

    DismissClickListener(VariablesDialog variablesDialog, Dialog dialog) {
        this.owner = variablesDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
