/*
 * Calls resetViewport, redraws, and reapplies the owner's matrix. Unlike the pan and zoom
 * listeners, it leaves touchMode unchanged.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.ImageView;

class ResetGraphListener implements View.OnClickListener {
	final GraphActivity owner;
	private final ImageView imageView;
	ResetGraphListener(GraphActivity owner, ImageView imageView) {this.owner = owner; this.imageView = imageView;}
	public void onClick(View v) {
		owner.resetViewport();
		owner.refreshGraph();
		imageView.setImageMatrix(owner.matrix);
		imageView.invalidate();
	}
}
