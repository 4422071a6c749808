/*
 * Forwards expression events to insertText with the event's text and hint; the id is ignored.
 */
package com.veltarix.web20calc_free;

class ExpressionListener implements InsertListener {
    final MainActivity activity;

    ExpressionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExpressionEvent(int id, String text, String hint) {
        activity.insertText(text, hint);
    }
}
