/*
 * Each click opens a new graph configuration dialog for the given activity, built on the image
 * view's context, so the dialog is recreated every time.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.ImageView;

class ConfigButtonListener implements View.OnClickListener {
	final GraphActivity owner;
	private final GraphActivity activity;
	private final ImageView imageView;
	ConfigButtonListener(GraphActivity owner, GraphActivity activity, ImageView imageView) {this.owner = owner; this.activity = activity; this.imageView = imageView;}
	public void onClick(View v) {
		GraphConfigDialog dialog = new GraphConfigDialog(activity, imageView.getContext());
		dialog.show();			
	}
}
