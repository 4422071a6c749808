/*
 * Halves the matrix scale about the owner's stored midPoint, not the view's centre. It then resets
 * touchMode, redraws and reapplies the matrix.
 */
package com.veltarix.web20calc_free;

import android.view.View;
import android.widget.ImageView;

class ZoomOutListener implements View.OnClickListener {
	final GraphActivity owner;
	private final ImageView imageView;
	ZoomOutListener(GraphActivity owner, ImageView imageView) {this.owner = owner; this.imageView = imageView;}
	public void onClick(View v) {
		owner.touchMode = GraphActivity.NONE;
		owner.matrix.postScale(0.5f, 0.5f, owner.midPoint.x, owner.midPoint.y);
		owner.refreshGraph();
		imageView.setImageMatrix(owner.matrix);
		imageView.invalidate();
	}
}
