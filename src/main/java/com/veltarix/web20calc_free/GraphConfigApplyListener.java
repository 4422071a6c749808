/*
 * Applies the graph range on click. It reads four EditTexts from the owner dialog and parses each
 * one as a double into the static activity's minX, minY, maxX and maxY. It then dismisses the
 * dialog and refreshes the graph.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class GraphConfigApplyListener implements View.OnClickListener {
	 final GraphConfigDialog owner;private final Dialog dialog;
	      GraphConfigApplyListener(GraphConfigDialog owner, Dialog dialog){
	          this.owner=owner;
	          this.dialog=dialog;
	          
	      }
	      public void onClick(View v){
	      	// The fields are parsed in the order xmin, ymin, xmax, ymax, and the first parse
	      	// failure stops the rest. For example, if xmax is "abc", minX and minY take the new
	      	// values while maxX and maxY keep their old ones. The dialog still closes and the
	      	// graph still refreshes.
	      	try {
	      	EditText e = (EditText) owner.findViewById(R.id.graphconfig_xmin);
		    	GraphConfigDialog.activity.minX = Double.parseDouble(e.getText().toString().trim());
		    	
		    	 e = (EditText) owner.findViewById(R.id.graphconfig_ymin);
			    	GraphConfigDialog.activity.minY = Double.parseDouble(e.getText().toString().trim());
			    	
			    	 e = (EditText) owner.findViewById(R.id.graphconfig_xmax);
				    	GraphConfigDialog.activity.maxX = Double.parseDouble(e.getText().toString().trim());
				    	
				    	 e = (EditText) owner.findViewById(R.id.graphconfig_ymax);
					    	GraphConfigDialog.activity.maxY = Double.parseDouble(e.getText().toString().trim());

	      	} catch (Exception ee) {}
	      
	          dialog.dismiss();
	
	          GraphConfigDialog.activity.refreshGraph();
		
	  }
	
	}
