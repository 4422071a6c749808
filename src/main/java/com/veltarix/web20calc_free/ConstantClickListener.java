package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * This class handles a click on an entry of the Constants Dialog.
 */
class ConstantClickListener implements AdapterView.OnItemClickListener {
	final ConstantsDialog owner;
  private final Dialog dialog;
  
  ConstantClickListener(ConstantsDialog owner, Dialog dialog) {this.owner = owner; this.dialog = dialog;}
  
  @SuppressWarnings("unchecked")
  /**  
   * Takes the value of the selected CONSTANT and writes it into the inputField
   */
public void onItemClick(AdapterView<?> list, View itemView, int position, long id) {
    Object rowValue = list.getItemAtPosition(position);
    if (rowValue instanceof HashMap) {
		String value = ((HashMap<String, String>) rowValue).get("subtitle");
		// Cuts off the bracketed unit so only the number is inserted, e.g. "1.5e-3  [m]" becomes
		// "1.5e-3".
		if (value.indexOf("[") > 0) {
			value = value.substring(0, value.indexOf("[")).trim();
		}		
		// Appends the value to the current input instead of replacing it, and moves the cursor to
		// the end.
		String input = ConstantsDialog.activity.getInput() + value;
		ConstantsDialog.activity.pushInput(input);
		ConstantsDialog.activity.setCursor(input.length());
		
	    Context ctx = itemView.getContext();
	    SharedPreferences pref = ctx.getSharedPreferences("MyConstSettings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    // Saved so the dialog, which reopens unfiltered, is scrolled to this row.
	    edit.putInt("pos", owner.entries.indexOf(rowValue));
	    edit.commit();

    }

    // Dismisses even when the row is not a HashMap.
    dialog.dismiss();
  }
}
