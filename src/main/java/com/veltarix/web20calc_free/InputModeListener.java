/*
 * Click listener for the input radio button. It commits USERESULT = false, then has the owner
 * dialog rebuild its list so titles show inputs. commit writes synchronously, so refreshList reads
 * the new value.
 */
package com.veltarix.web20calc_free;

import android.content.SharedPreferences;
import android.view.View;

class InputModeListener implements View.OnClickListener {
	 final HistoryDialog owner;
	 private final SharedPreferences settings;
	      InputModeListener(HistoryDialog owner, SharedPreferences settings){
	          this.owner=owner;
	          this.settings =settings;
	          
	      }
	      public void onClick(View v){
	    	  SharedPreferences.Editor preference = settings.edit();
	    	
	    	  
	    	preference.putBoolean("USERESULT", false);
	    	
	    	preference.commit();
	    	
	    	
	        owner.refreshList();
	
	  }
	
	}
