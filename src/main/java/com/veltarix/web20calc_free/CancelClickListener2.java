package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;

/**
 * This class implements the close button for the Dialogs
 */
class CancelClickListener2 implements View.OnClickListener {
	final ConstantsDialog owner;
  private final Dialog dialog;
  
  CancelClickListener2(ConstantsDialog owner, Dialog dialog) {this.owner = owner; this.dialog = dialog;}
  
  /**
   * Closes the dialog it was built with without applying anything.
   */
  public void onClick(View view) {
	  dialog.dismiss();
  }
}
