/*
 * Item click handler for the variables list: a picked name is appended to the activity's input,
 * and the dialog closes.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class VariableItemListener implements AdapterView.OnItemClickListener {
    final VariablesDialog owner;
    private final Dialog dialog;

    VariableItemListener(VariablesDialog variablesDialog, Dialog dialog) {
        this.owner = variablesDialog;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        if (item instanceof String) {
            String text = (String) item;
            String input = owner.activity.getInput();
            // Appending and then moving the cursor to the new length places it after the name:
            // input 2* plus x gives 2*x with the cursor at 3.
            input += text;
            owner.activity.pushInput(input);
            owner.activity.setCursor(input.length());
        }
        // Non-String items only close the dialog.
        dialog.dismiss();
    }
}
