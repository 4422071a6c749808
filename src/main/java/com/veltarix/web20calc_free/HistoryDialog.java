/*
 * Lists the main activity's HistoryStore entries, newest first, as two-line items. The boolean
 * "USERESULT" in the "MyHistorySettings" preferences decides whether the input or the result is
 * shown as the title. The two radio buttons write that flag through their listeners and then call
 * refreshList. refreshList re-reads the flag, syncs the radio buttons and rebuilds the adapter.
 * The context and main activity are held in static fields set by the constructor.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryDialog extends Dialog {

	
	/**
	 * The field is static, so all dialogs share it, and the last constructed dialog's activity
	 * wins.
	 */
	static MainActivity mainActivity;
	
	public HistoryDialog(MainActivity mainActivity, Context context) {
		super(context);
		HistoryDialog.context = context;
		this.mainActivity = mainActivity;
		
	}


private static Context context = null;

	
	/**
	 * refreshList finds views by id, so it must only run after setContentView in onCreate.
	 */
	final void refreshList() {
		SharedPreferences settings = context.getSharedPreferences(
				"MyHistorySettings", Context.MODE_PRIVATE);
		ListView lv = (ListView) findViewById(R.id.listView1);
		
		
		// Defaults to false, so input mode is used until a radio button stores a choice.
		boolean res=settings.getBoolean("USERESULT",false);
		RadioButton rb= (RadioButton) findViewById(R.id.radioButton_res);
		rb.setChecked(res);
		rb= (RadioButton) findViewById(R.id.radioButton_inp);
		rb.setChecked(!res);
		
		
		
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

		ArrayList <String[]>history = mainActivity.historyStore.getEntries();

		// newest entry first
		for (int i = history.size() - 1; i >= 0; i--) {
			String[] entry = history.get(i);
String result;
String input;
			// A two-field entry such as ["2+2","4"] becomes title "2+2 " and subtitle "4" in input
			// mode, or title "4" and subtitle "2+2" in result mode. A one-field entry gets an
			// empty result. A zero-length array is skipped.
			if (entry.length >= 2) {
				
				result = entry[1];
				input = entry[0];
				
			} else if (entry.length >= 1) {

				result = "";
				input = entry[0];
			} else {
				// corrupt entry, skip
				continue;
			}

			Map<String, String> datum = new HashMap<String, String>();

			if (!res) {
				datum.put("title", input + " ");
				datum.put("subtitle", result);
			} else {
				datum.put("title", result);
				datum.put("subtitle", input);
			}

			data.add(datum);

		}

		// The from and to arrays are paired by position: "title" fills historyitem0 and "subtitle"
		// fills historyitem1.
		String[] from = { "title", "subtitle" };

		int[] to = { R.id.historyitem0, R.id.historyitem1 };

		// fill in the history item layout
		SimpleAdapter adapter = new SimpleAdapter(context, data,
				R.layout.list_historyitem, from, to);
		lv.setAdapter(adapter);
	}


		
		@Override
		public void onCreate(Bundle savedInstanceState) {
		
		this.setContentView(R.layout.history);
		

		ListView lv = (ListView) findViewById(R.id.listView1);
		
		
		final SharedPreferences settings = context.getSharedPreferences(
				"MyHistorySettings", Context.MODE_PRIVATE);

		
		RadioButton modeInput = (RadioButton) findViewById(R.id.radioButton_inp);
		
		modeInput.setOnClickListener(new InputModeListener(this,settings));

		RadioButton modeResult = (RadioButton) findViewById(R.id.radioButton_res);
	
		modeResult.setOnClickListener(new ResultModeListener(this,settings));
		
		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new HistoryCancelListener(this,this));

		
		
		// This fills the list once on creation. Later rebuilds come from the radio button
		// listeners.
		refreshList();
		
	
		 
		lv.setOnItemClickListener(new HistoryItemClickListener(this,this));
		
		this.setTitle(context.getString(R.string.menu_history));
		}

		
	}
