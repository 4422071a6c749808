/*
 * Moves the shared graph matrix left by one eighth of the view width (60 px for a 480 px view),
 * resets touchMode to NONE, then redraws and reapplies the matrix.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.ImageView;

class PanLeftListener implements View.OnClickListener {
	final GraphActivity owner;
	private final ImageView imageView;
	PanLeftListener(GraphActivity owner, ImageView imageView) {this.owner = owner; this.imageView = imageView;}
	public void onClick(View v) {
		owner.touchMode = GraphActivity.NONE;
		owner.matrix.postTranslate(-imageView.getWidth()/8.0f,0);
		owner.refreshGraph();
		imageView.setImageMatrix(owner.matrix);
		imageView.invalidate();
	}
}
