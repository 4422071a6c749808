/*
 * Click listener that only dismisses the dialog it was given. The GraphConfigDialog owner is
 * stored, but onClick does not use it.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	 final GraphConfigDialog owner;private final Dialog dialog;
	      CancelClickListener(GraphConfigDialog owner, Dialog dialog){
	          this.owner=owner;
	          this.dialog=dialog;
	          
	      }
	      public void onClick(View v){
	          dialog.dismiss();
		
	  }
	
	}
