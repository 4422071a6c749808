/*
 * Dialog button handler that finishes the host activity, whichever button was pressed.
 */
package com.veltarix.web20calc_free;

import android.app.Activity;
import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    /**
     * Activity closed on click; it can differ from the stored MainActivity.
     */
    private final Activity host;
    final MainActivity activity;

    ExitDialogListener(MainActivity activity, Activity host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.finish();
    }
}
