package com.veltarix.web20calc_free;

import android.content.SharedPreferences;

/**
 * Result callbacks. Each method does nothing once the activity is finishing.
 */
class LicenseResultHandler implements com.a.a.a.a.m {
    final MainActivity activity;

    LicenseResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int i) {
        if (activity.isFinishing())
            return;
        final byte SALT[] = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        final String SECRET = "SECRET_PLACEHOLDER";
        String packagename = activity.getPackageName();
        com.a.a.a.a.a_2 obfuscator = new com.a.a.a.a.a_2( SALT,  packagename,  SECRET);
        SharedPreferences save = activity.inputField.getContext().getSharedPreferences("MyGuiSettings", 0);
        SharedPreferences.Editor editor = save.edit();
        // Stores an entry "a" in MyGuiSettings derived from androidId, then sets purchased.
        editor.putString("a", obfuscator.a(activity.androidId, "pleasebuy"));
        editor.commit();
        activity.purchased = true;
    }

    @Override
    public void b(int i) {
        if (activity.isFinishing())
            return;
        // Code 291 shows "Info". Any other code goes to ignoreSignal.
        if (i == 291)
            activity.ignoreInput("Info");
        else
            activity.ignoreSignal();
    }

    @Override
    public void c(int i) {
        if (activity.isFinishing())
            return;
        String result = String.format("Error code: %d", i);
        activity.ignoreInput(result);
    }
}
