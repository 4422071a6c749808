/*
 * Records acceptance of the EULA in memory and in shared preferences, so the choice is still there
 * on later launches.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class EulaAcceptListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    EulaAcceptListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.eulaAccepted = true;
        // Preferences are reached through the input field's context, so inputField must be set
        // before this runs.
        Context context = activity.inputField.getContext();
        SharedPreferences settings = context.getSharedPreferences("MyGuiSettings", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("eulaaccepted", activity.eulaAccepted);
        // commit writes the change synchronously before returning.
        editor.commit();
    }
}
