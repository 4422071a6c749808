/*
 * Focus listener that empties the view's text each time it gains focus. It casts the view to
 * EditText, so it must be attached only to EditText views.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.EditText;

class FocusClearListener implements View.OnFocusChangeListener {
	 final GraphConfigDialog owner;
	      FocusClearListener(GraphConfigDialog owner){
	          this.owner=owner;
	          
	      }
	      public void onFocusChange(View v, boolean hasFocus) {
	     
	    	  if (hasFocus) {
	    	  EditText et =(EditText)v;
	    	  et.setText("");
	    	  }
	 }
	
	}
