/*
 * Picks which input and syntax pair receives edits from the clicked label: the graph input label
 * selects the first pair, any other view the second.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.EditText;

class InputSelectListener implements View.OnClickListener {
    final MainActivity activity;

    InputSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Undo entries are dropped before switching, so entries from the old field are not kept.
        activity.undoStack.clear();
        activity.inputField = (EditText) activity.findViewById(v.getId() == R.id.graph_input_label ? R.id.input : R.id.input1);
        activity.syntaxField = (EditText) activity.findViewById(v.getId() == R.id.graph_input_label ? R.id.syntax : R.id.syntax1);
        activity.inputField.requestFocus();
    }
}
