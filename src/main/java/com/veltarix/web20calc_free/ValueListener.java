/*
 * Forwards string events to applyFunction with the function name and hint; the id is ignored.
 */
package com.veltarix.web20calc_free;

class ValueListener implements StringListener {
    final MainActivity activity;

    ValueListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStringEvent(int id, String funcname, String hint) {
        activity.applyFunction(funcname, hint);
    }
}
