package com.veltarix.web20calc_free;

import android.content.SharedPreferences;

class LicenseResultHandler implements com.google.android.vending.licensing.LicenseCheckerCallback {
    final MainActivity activity;

    LicenseResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void allow(int i) {
        if (activity.isFinishing())
            return;
        final byte SALT[] = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        final String SECRET = "SECRET_PLACEHOLDER";
        String packagename = activity.getPackageName();
        com.google.android.vending.licensing.AESObfuscator obfuscator = new com.google.android.vending.licensing.AESObfuscator( SALT,  packagename,  SECRET);
        SharedPreferences save = activity.inputField.getContext().getSharedPreferences("MyGuiSettings", 0);
        SharedPreferences.Editor editor = save.edit();
        editor.putString("a", obfuscator.obfuscate(activity.androidId, "pleasebuy"));
        // commit writes synchronously, so the stored value is saved before purchased is set.
        editor.commit();
        activity.purchased = true;
    }

    @Override
    public void dontAllow(int i) {
        if (activity.isFinishing())
            return;
        // Only reason code 291 shows the Info message; any other denial calls ignoreSignal.
        if (i == 291)
            activity.ignoreInput("Info");
        else
            activity.ignoreSignal();
    }

    @Override
    public void applicationError(int i) {
        if (activity.isFinishing())
            return;
        // The code is shown as a decimal number, so code 3 becomes "Error code: 3".
        String result = String.format("Error code: %d", i);
        activity.ignoreInput(result);
    }
}
