/*
 * Shows four editable fields prefilled with the activity's current minX, minY, maxX and maxY, with
 * OK and Cancel buttons. OK is handled by GraphConfigApplyListener and Cancel by
 * CancelClickListener. The activity and context are static and are replaced by each new dialog, so
 * the listeners always see the most recent one.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * This class implements the graph configuration dialog.
 */
public class GraphConfigDialog extends Dialog {
	
	/**
	 * Static so the apply listener can reach it; each new dialog overwrites it.
	 */
	static GraphActivity activity;
	/** Holds the current context. */
	private static Context context = null;

	/** Keeps the Graph Activity and the current context.*/
	public GraphConfigDialog(GraphActivity act, Context context) {
		super(context);
		GraphConfigDialog.context = context;
		activity = act;
	}
	  
    /**
     * Override onCreate to init the dialog settings
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.graphconfig);
        // Wire up button listeners
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new CancelClickListener(this, this));
        Button buttonOK = (Button) findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new GraphConfigApplyListener(this, this));
        
        setTitle(context.getString(R.string.dialog_graphconfig));

        // A single FocusClearListener is shared by all four fields.
        View.OnFocusChangeListener listener = new FocusClearListener(this);
        EditText editText = null;
        
        editText = (EditText) findViewById(R.id.graphconfig_xmin);
        // The text is built by string concatenation, so it shows Java's default text form of the
        // value.
        editText.setText("" + activity.minX);
        editText.setOnFocusChangeListener(listener);

        editText = (EditText) findViewById(R.id.graphconfig_ymin);
        editText.setText("" + activity.minY);
        editText.setOnFocusChangeListener(listener);

        editText = (EditText) findViewById(R.id.graphconfig_xmax);
        editText.setText("" + activity.maxX);
        editText.setOnFocusChangeListener(listener);

        editText = (EditText) findViewById(R.id.graphconfig_ymax);
        editText.setText("" + activity.maxY);
        editText.setOnFocusChangeListener(listener);

	}
}
