package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.EditText;

class InputFocusListener implements View.OnFocusChangeListener {
    final MainActivity activity;

    InputFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus drops the undo entries and makes the first input/syntax pair the target
        // of later edits.
        if(hasFocus) {
            activity.undoStack.clear();
            activity.inputField = (EditText) activity.findViewById(R.id.input);
            activity.syntaxField = (EditText) activity.findViewById(R.id.syntax);
            activity.inputField.requestFocus();
        }
    }
}
