package com.veltarix.web20calc_free;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Restarts the live preview whenever the active input's text actually changes.
 */
class InputTextWatcher implements TextWatcher {
    final MainActivity activity;

    InputTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String newtxt = activity.inputField.getText().toString();
        // placeholderText holds the last text seen, so identical text starts no new task.
        if (!newtxt.equals(activity.placeholderText)) {
            activity.placeholderText = newtxt;
            if (activity.evalTask2 != null) {
                // A finished or cancelled task is simply dropped. A running one is cancelled with
                // interrupt before it is replaced.
                if (activity.evalTask2.isCancelled() || activity.evalTask2.getStatus() == AsyncTask.Status.FINISHED)
                    activity.evalTask2 = null;
                else {
                    activity.evalTask2.cancel(true);
                }
            }
            activity.evalTask2 = new PreviewTask(activity);
            activity.evalTask2.execute();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Unused
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Unused
    }
}
