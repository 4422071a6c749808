/*
 * Click listener that dismisses the given dialog. The HistoryDialog owner is stored, but onClick
 * does not use it.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;

class HistoryCancelListener implements View.OnClickListener {
	 final HistoryDialog owner;private final Dialog dialog;
	      HistoryCancelListener(HistoryDialog owner, Dialog dialog){
	          this.owner=owner;
	          this.dialog=dialog;
	      }
	      public void onClick(View v){
	          dialog.dismiss();
		
	  }
	}
