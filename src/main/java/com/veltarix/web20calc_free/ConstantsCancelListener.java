/*
 * Click listener built with the constants dialog and the Dialog to close; its only action on a
 * click is dismiss.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;

/**
 * This class implements the close button of the constants dialog.
 */
class ConstantsCancelListener implements View.OnClickListener {
	final ConstantsDialog owner;
  private final Dialog dialog;
  
  ConstantsCancelListener(ConstantsDialog owner, Dialog dialog) {this.owner = owner; this.dialog = dialog;}
  
  /**
   * Closes the dialog it was built with without applying anything.
   */
  public void onClick(View view) {
	  dialog.dismiss();
  }
}
