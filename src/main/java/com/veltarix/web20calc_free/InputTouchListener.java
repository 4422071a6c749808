/*
 * Turns touches released outside the input field into history browsing: below the field browses
 * with true, above it with false. Before browsing, the first input and syntax pair becomes the
 * target. Other touches return false so the field still handles them.
 */
package com.veltarix.web20calc_free;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class InputTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    InputTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                float top = event.getY();
                // The 5-pixel margin keeps releases on the edge from counting; with a 100-pixel
                // target field, a release at y=106 browses with true, y=-6 with false, and y=50
                // falls through unhandled.
                if (top > activity.inputField.getHeight() + 5) {
                    // Switches only when another pair is active, so focus is not requested again
                    // on the current one.
                    if (activity.inputField.getId() != R.id.input) {
                        activity.inputField = (EditText) activity.findViewById(R.id.input);
                        activity.syntaxField = (EditText) activity.findViewById(R.id.syntax);
                        activity.inputField.requestFocus();
                    }
                    activity.browseHistory(true);
                } else if (top < -5) {
                    if (activity.inputField.getId() != R.id.input) {
                        activity.inputField = (EditText) activity.findViewById(R.id.input);
                        activity.syntaxField = (EditText) activity.findViewById(R.id.syntax);
                        activity.inputField.requestFocus();
                    }
                    activity.browseHistory(false);
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
