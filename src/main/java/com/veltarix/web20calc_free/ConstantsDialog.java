/*
 * Reads a fixed-width constants table from a raw resource into title/subtitle row maps and lists
 * them. The search field narrows the list as the user types, and the list reopens scrolled to the
 * last saved row. The activity and context are static and set by the constructor, so they must be
 * set before loadRawLines runs. ConstantClickListener reads the activity and the entries list to
 * insert a value and save the row position.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements the constants dialog.
 */
public class ConstantsDialog extends Dialog {

	/**
	 * Static so ConstantClickListener can reach it; each new dialog overwrites it.
	 */
	static MainActivity activity;
	/** Holds the current context. */
	private static Context context = null;
	/**
	 * Full, unfiltered list of row maps. filterList keeps the same map objects, so an index taken
	 * from this list is valid even for a row picked from a filtered view.
	 */
	ArrayList entries = new ArrayList();
	/**
	 * Trimmed, lower-cased search text; empty shows every row.
	 */
	String filter = "";

	/** Keeps the calculator main activity and the current context.*/
	public ConstantsDialog(MainActivity act, Context context) {
		super(context);
		ConstantsDialog.context = context;
		activity = act;
	}
	
	/**
	 * Uses the static context, so a dialog must have been constructed first. Returns null if
	 * reading fails, otherwise one string per line.
	 */
	public static ArrayList loadRawLines(int id) {
		
		InputStream inputStream = context.getResources().openRawResource(id);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		ArrayList linelist = new ArrayList();

		try {
			String line;
			while (( line = buffreader.readLine()) != null) {
				linelist.add(line);
			}
		} catch (IOException e) {
			return null;
		} finally {
			// A failure while closing is ignored and does not change the result.
			try { buffreader.close(); } catch (IOException e) {}
		}
		return linelist;

	}
	
	/** Displays only those entries matching the current filter string */
	final void filterList() {
		// Rebuilds the adapter from scratch on every call rather than updating the current one.
		ListView lv = (ListView) findViewById(R.id.constants_listView);
		ArrayList filteredEntries = new ArrayList();
		for (Object entry : entries) {
			Map<String, String> map = (Map<String, String>)entry;
			String title = map.get("title").toLowerCase();
			// The match is a case-insensitive substring test on the title only, because filter is
			// already lower-cased; "silicon" matches "{220} lattice spacing of silicon".
			if (filter.length()!= 0) {
				if (title.indexOf(filter) < 0 ) {
					continue;
				} 
			}
			filteredEntries.add(map);
		}
        String [] from  = { "title" , "subtitle" } ;
        int [] to       = { R.id.historyitem0 , R.id.historyitem1  } ;
        ListAdapter adapter =
        	new SimpleAdapter(context, filteredEntries, R.layout.list_historyitem, from, to);
        lv.setAdapter(adapter);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.constants);
        ListView lv = (ListView) findViewById(R.id.constants_listView);
        // Wire up the Cancel Button
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        // Wires the Cancel button to ConstantsCancelListener.
        buttonCancel.setOnClickListener(new ConstantsCancelListener(this, this));
        // Setting Textfield change listener
        EditText search = (EditText) findViewById(R.id.constants_search);
        // Refilters after each edit of the search text.
        search.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
              filter = s.toString().trim().toLowerCase();
              filterList();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
          }); 
        // Setting the onItemClick Listener for the list view
        lv.setOnItemClickListener(new ConstantClickListener(this, this));
        setTitle(context.getString(R.string.dialog_const));
        
		// Cleared so rows are not duplicated if onCreate runs again on the same dialog.
		entries.clear();

		SharedPreferences pref = lv.getContext().getSharedPreferences("MyConstSettings", Context.MODE_PRIVATE);

		// Column widths of the fixed-width constants table
		int SPLIT1 = "{220} lattice spacing of silicon                            ".length();
		// Each width is the length of a sample cell, including its padding to the next column.
		int SPLIT2 = "192.015 5714 e-12        ".length();
		int SPLIT3 = "0.000 0032 e-12          ".length();
		
		ArrayList constants = loadRawLines(R.raw.constants);
		for (Object line :constants) {
			String sline = (String)line;
			// Lines too short to reach the value column, such as blank ones, are skipped.
			if (sline.length()>=SPLIT1+1) {
				String name = sline.substring(0, SPLIT1).trim();
				// Inner spaces and "..." are removed, so "192.015 5714 e-12" becomes
				// "192.0155714e-12".
				String value = sline.substring(SPLIT1, SPLIT1+SPLIT2).trim().replace(" ", "").replace("...", "");
				// The unit starts after the value and uncertainty columns; the uncertainty column
				// is dropped.
				String unit = sline.substring(SPLIT1+SPLIT2+SPLIT3).trim();
				Map<String, String> map = new HashMap<String, String>();
				map.put("title",name);
				if (unit.length()>0) {
					// ConstantClickListener cuts the subtitle at "[" to get the bare value back.
					map.put("subtitle", value+"  ["+unit+"]");
				} else {
					map.put("subtitle",value);
				}
				entries.add(map);
			}
		}
        String [] from  = { "title" , "subtitle" } ;
        int [] to       = { R.id.historyitem0 , R.id.historyitem1  } ;
        ListAdapter adapter =
        	new SimpleAdapter(context, entries, R.layout.list_historyitem, from, to);
        lv.setAdapter(adapter);
        // The stored position defaults to 0 and is applied only while it is below the row count.
        int pos = pref.getInt("pos", 0);
        if (pos < entries.size()) {
        	lv.setSelection(pos);
        }
    }
  }
