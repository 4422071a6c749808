/*
 * Moves the shared graph matrix up by one eighth of the view height (100 px for an 800 px view),
 * resets touchMode to NONE, then redraws and reapplies the matrix.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.ImageView;

class PanUpListener implements View.OnClickListener {
	final GraphActivity owner;
	private final ImageView imageView;
	PanUpListener(GraphActivity owner, ImageView imageView) {this.owner = owner; this.imageView = imageView;}
	public void onClick(View v) {
		owner.touchMode = GraphActivity.NONE;
		owner.matrix.postTranslate(0,-imageView.getHeight()/8.0f);
		owner.refreshGraph();
		imageView.setImageMatrix(owner.matrix);
		imageView.invalidate();
	}
}
