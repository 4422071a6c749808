/*
 * Dialog listing variable names that can be appended to the input. onCreate must set the content
 * view before it finds the list and the cancel button. Picking an item appends it through
 * VariableItemListener, and cancel closes the dialog.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class VariablesDialog extends Dialog {
    MainActivity activity;
    private Context context = null;

    public VariablesDialog(MainActivity activity, Context context) {
        super(context);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.variables);

        //set up list view
        ListView listView = (ListView) findViewById(R.id.variables_listView);

        //set up button
        Button cancel = (Button) findViewById(R.id.buttonCancel);
        // Both listeners get this dialog as owner and as the dialog to dismiss.
        cancel.setOnClickListener(new DismissClickListener(this, this));

        listView.setOnItemClickListener(new VariableItemListener(this, this));

        this.setTitle(context.getString(R.string.dialog_variables));
        // The only entry is x, which EvaluateTask treats as a plotting variable.
        String[] data = new String[]{"x"};
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data));
    }
}
