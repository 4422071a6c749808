/*
 * Shows the app's about dialog. The constructor stores the activity in a static context, and
 * readRawResource depends on that context, so it only works after a dialog has been constructed.
 * onCreate fills two text views with HTML read from raw resources and makes their links white and
 * clickable. It wires a dismiss button and an upgrade button, and hides the upgrade button when
 * the activity reports a paid version.
 */
package com.veltarix.web20calc_free;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {

	MainActivity activity;
	
	public AboutDialog(MainActivity activity) {
		
		super(activity);
		this.activity = activity;
		// The static context is shared by all instances and by the static readRawResource, so the
		// most recently constructed dialog's activity is the one used.
		appContext = activity;
	

	}

	
private static Context appContext =null;


	
/**
 * Reads the raw resource line by line and joins the lines with no separator, so line breaks in the
 * file are dropped. Returns null if reading throws an IOException. The stream is closed in finally
 * on both paths.
 */
public static String readRawResource(int res) {
	InputStream inputStream = appContext.getResources().openRawResource(res);
try {
	InputStreamReader inputreader = new InputStreamReader(inputStream);
	  BufferedReader buffreader = new BufferedReader(inputreader); 
	  
	   String line;
	   
	   StringBuilder text = new StringBuilder();
	   
		
		
	   while (( line = buffreader.readLine()) != null) { 
		   text.append(line); 
		   } 
	
	   return text.toString();
} catch (IOException e) {
	return null;
} finally {
	try { inputStream.close(); } catch (IOException e) {}
}

}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
	setContentView(R.layout.about);
	
	
	TextView legalText = (TextView) this.findViewById(R.id.legal_text);
	
	legalText.setText(Html.fromHtml(readRawResource(R.raw.legal)));
	legalText.setLinkTextColor(Color.WHITE);
	
	// Linkify.ALL also turns plain web addresses, email addresses, phone numbers and map addresses
	// in the text into links.
	Linkify.addLinks(legalText, Linkify.ALL);
	
	TextView infoText = (TextView) this.findViewById(R.id.info_text);
	
	infoText.setText(Html.fromHtml(readRawResource(R.raw.info)));
	infoText.setLinkTextColor(Color.WHITE);
	Linkify.addLinks(infoText, Linkify.ALL);

	Button dismissButton = (Button) this.findViewById(R.id.buttonAboutCancel);
	dismissButton.setOnClickListener(new DismissListener(this,this));
	
	Button upgradeButton = (Button) this.findViewById(R.id.buttonAboutUpgrade);
	upgradeButton.setOnClickListener(new ExitClickListener(this,this));
	
	// INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
	if (activity.isPaid()) {
		upgradeButton.setVisibility(View.INVISIBLE);
	}
	
	this.setTitle(appContext.getString(R.string.menu_about));
	}

	
}
