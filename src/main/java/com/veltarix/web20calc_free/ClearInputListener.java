/*
 * Clears the undo stack, makes the first input and syntax fields the edit target, focuses that
 * input, then clears it.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.EditText;

class ClearInputListener implements View.OnClickListener {
    final MainActivity activity;

    ClearInputListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.undoStack.clear();
        // Both fields are reassigned together so input and syntax refer to the same pair before
        // clearInput runs.
        activity.inputField = (EditText) activity.findViewById(R.id.input);
        activity.syntaxField = (EditText) activity.findViewById(R.id.syntax);
        activity.inputField.requestFocus();
        activity.clearInput();
    }
}
