/*
 * Starts a background preview after each real change to the target input, cancelling any preview
 * still running so only the newest task is left uncancelled.
 */
package com.veltarix.web20calc_free;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
    final MainActivity activity;

    InputTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the current target field rather than s, so the preview follows whichever input is
        // active.
        String newtxt = activity.inputField.getText().toString();
        // previewedText holds the last text seen, so identical text starts no new task.
        if (!newtxt.equals(activity.previewedText)) {
            activity.previewedText = newtxt;
            if (activity.previewTask != null) {
                // A finished or cancelled task is just released; a running one is asked to stop,
                // interrupting its thread if needed.
                if (activity.previewTask.isCancelled() || activity.previewTask.getStatus() == AsyncTask.Status.FINISHED)
                    activity.previewTask = null;
                else {
                    activity.previewTask.cancel(true);
                }
            }
            // An AsyncTask can execute only once, so a fresh PreviewTask is made for every change.
            activity.previewTask = new PreviewTask(activity);
            activity.previewTask.execute();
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
