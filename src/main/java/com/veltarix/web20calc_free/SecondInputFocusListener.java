package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.EditText;

class SecondInputFocusListener implements View.OnFocusChangeListener {
    final MainActivity activity;

    SecondInputFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus drops the undo entries and makes the second input/syntax pair the target
        // of later edits.
        if(hasFocus) {
            activity.undoStack.clear();
            activity.inputField = (EditText) activity.findViewById(R.id.input1);
            activity.syntaxField = (EditText) activity.findViewById(R.id.syntax1);
            activity.inputField.requestFocus();
        }
    }
}
