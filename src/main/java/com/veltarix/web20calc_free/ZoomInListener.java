/*
 * Doubles the matrix scale about the view's centre, for example (240, 400) in a 480×800 view. It
 * then resets touchMode, redraws and reapplies the matrix.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.ImageView;

class ZoomInListener implements View.OnClickListener {
	final GraphActivity owner;
	private final ImageView imageView;
	ZoomInListener(GraphActivity owner, ImageView imageView) {this.owner = owner; this.imageView = imageView;}
	public void onClick(View v) {
		owner.touchMode = GraphActivity.NONE;
		owner.matrix.postScale(2, 2, imageView.getWidth()/2.0f, imageView.getHeight()/2.0f);
		owner.refreshGraph();
		imageView.setImageMatrix(owner.matrix);
		imageView.invalidate();
	}
}
