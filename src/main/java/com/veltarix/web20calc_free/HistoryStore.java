/*
 * Keeps up to 23 history entries in memory, oldest first. Each entry is a String array holding an
 * input, or an input and its result. The add methods trim text, strip '@', and reject empty
 * inputs, text over 2000 characters, and an input equal to the newest entry's input. Past 23
 * entries they drop the oldest. load and save persist one entry per line in the app-private
 * "history.txt", with fields joined by '@'.
 */
package com.veltarix.web20calc_free;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class HistoryStore {
	ArrayList<String[]> entries;

	Activity activity;

	public HistoryStore(Activity activity) {
		super();
		entries = new ArrayList<String[]>();
		this.activity = activity;
	}

	/**
	 * Returns the newest entry's result. Returns null when the list is empty or the newest entry
	 * has no second field.
	 */
	public String peekLastResult() {
		if (entries.size() == 0)
			return null;
		else {
			String entry[] = entries.get(entries.size() - 1);
			if (entry.length > 1)
				return entry[1];
		}
		return null;

	}

	public void addInput(String v) {

		// The length limit is checked before trimming, so 2001 characters of mostly spaces are
		// still rejected.
		if (v.length()>2000) {
			return;
		}
				
		v=v.trim();

		// '@' separates the fields in the history file
		v = v.replace("@", "");
		if (v.length() == 0)
			return;

		if (entries.size() > 0) {
			String entry[] = entries.get(entries.size() - 1);
			if (entry.length > 0) {
				// Only the newest entry is compared. Inputs "1+1", "2", "1+1" are all stored, but
				// "1+1" twice in a row stores one entry.
				if (entry[0].equals(v)) {
					// don't add a duplicate of the last entry
					return;
				}

			}
		}
		

		entries.add(new String[] { v });

		// Only one entry is removed per add. A list that reaches 24 drops back to 23, but a longer
		// list from load stays longer.
		if (entries.size() > 23) {
			entries.remove(0);
		}

	}

	public void addInputAndResult(String input, String result) {

		// Both limits apply to the untrimmed strings. The result may end up empty after trimming,
		// and the entry is still stored.
		if (input.length()>2000 || result.length()>2000) {
			return;
		}

		input=input.trim();

		input = input.replace("@", "");
		result = result.trim();
		result= result.replace("@", "");

		if (input.length() == 0)
			return;

		if (entries.size() > 0) {
			String entry[] = entries.get(entries.size() - 1);
			if (entry.length > 0) {
				// The duplicate check compares inputs only, so repeating the last input with a
				// different result is discarded.
				if (entry[0].equals(input)) {
					// don't add a duplicate of the last entry
					return;
				}
			
			}
		}
		

		entries.add(new String[] { input, result });
        
		
		if (entries.size() > 23) {
			entries.remove(0);
		}

	}

	/**
	 * The index counts from the newest entry. With 5 entries, index 0 returns list element 4 and
	 * index 4 returns element 0. An out-of-range index returns null.
	 */
	public String[] getEntry(int index) {

		if (index < 0 || index >= entries.size()) {
			return null;
		}

		return entries.get(entries.size() - 1 - index);

	}

	public int size() {
		return entries.size();
	}


	/**
	 * Clears the list before reading. Any exception, such as the file not existing yet, leaves the
	 * list empty rather than partly loaded.
	 */
	public void load() {
		entries.clear();
		
		String FILENAME = "history.txt";
		
		try {

			
			FileInputStream fis = activity.openFileInput(FILENAME);
			InputStreamReader i = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(i);

			String line;

			while ((line = br.readLine()) != null) {

				// String.split drops trailing empty strings, so a saved line "5*3@" reads back as
				// the one-field entry ["5*3"].
				String entry[] = line.split("@");
				if (entry.length > 0) {
					entries.add(entry);
				}
			}
			br.close();
			i.close();
			fis.close();
		} catch (Exception ex) {

			entries.clear();

		}

	}

	/**
	 * Overwrites the file with the current list. Arrays of one, two or three fields are written
	 * joined by '@'. Exceptions are swallowed, so a failed save leaves no sign.
	 */
	public void save() {
		
		String FILENAME = "history.txt";
		
		try {
			// writing
			FileOutputStream fos = activity.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			OutputStreamWriter o = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(o);

			for (String[] entry : entries) {

				if (entry.length == 0)
					continue;
				if (entry.length == 1) {
					bw.write(entry[0]);
				} else if (entry.length == 2) {
					bw.write(entry[0] + "@" + entry[1]);
				} else if (entry.length == 3) {
					bw.write(entry[0] + "@" + entry[1] + "@" + entry[2]);

				}

				bw.newLine();

			}

			bw.close();
			o.close();
			fos.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the live list, not a copy, so changes by callers affect the store.
	 */
	public ArrayList<String[]> getEntries() {
		return entries;
	}

}
