/*
 * Copies a chosen history row into the calculator input and closes the history dialog; a row that
 * is not a HashMap only closes it.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    private final Dialog dialog;
    final HistoryDialog owner;

    HistoryItemClickListener(HistoryDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        Object row = adapter.getItemAtPosition(position);
        if(row instanceof HashMap<?, ?>) {
            // Rows with this id insert their subtitle instead of their title
            String item = (String) ((HashMap<?, ?>)row).get(id == 2131034259L ? "subtitle" : "title");
            // A trailing space marks an item that replaces the input: the input is cleared and the
            // item trimmed before it is appended, e.g. "42 " clears the input and appends "42".
            if(item.length() > 0 && item.charAt(item.length()-1) == ' ') {
                owner.mainActivity.clearInput();
                item = item.trim();
            }
            owner.mainActivity.undoStack.clear();
            String input = owner.mainActivity.getInput();
            owner.mainActivity.pushInput(input + item);
            // Puts the cursor after the appended text, e.g. input "2+" and item "5" give "2+5"
            // with the cursor at 3.
            owner.mainActivity.setCursor((input + item).length());
        }
        dialog.dismiss();
    }
}
