/*
 * Click listener for the result radio button. It commits USERESULT = true, then has the owner
 * dialog rebuild its list so results become the titles. commit writes synchronously, so
 * refreshList reads the new value.
 */
package com.veltarix.web20calc_free;

import android.content.SharedPreferences;
import android.view.View;

class ResultModeListener implements View.OnClickListener {
	 final HistoryDialog owner;
	 private final SharedPreferences settings;
	      ResultModeListener(HistoryDialog owner, SharedPreferences settings){
	          this.owner=owner;
	          this.settings =settings;
	      }
	      public void onClick(View v){
	    	  SharedPreferences.Editor preference = settings.edit();
	    	
	    	  
	    	preference.putBoolean("USERESULT", true);
	    	
	    	preference.commit();
	    	
	    	
	        owner.refreshList();
		
	
	  }
	
	}
