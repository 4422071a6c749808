/*
 * Clears the undo stack, makes the second input and syntax fields the edit target, focuses that
 * input, then clears it.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.EditText;

class ClearSecondInputListener implements View.OnClickListener {
    final MainActivity activity;

    ClearSecondInputListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.undoStack.clear();
        // Both fields are reassigned together so input and syntax refer to the same pair before
        // clearInput runs.
        activity.inputField = (EditText) activity.findViewById(R.id.input1);
        activity.syntaxField = (EditText) activity.findViewById(R.id.syntax1);
        activity.inputField.requestFocus();
        activity.clearInput();
    }
}
