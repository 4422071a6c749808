/*
 * After a layout change, if a bitmap exists and its size no longer matches the graph view, it is
 * replaced with a new ARGB bitmap and canvas. The graph is then redrawn and the matrix reapplied.
 */
package com.veltarix.web20calc_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class GraphBitmapUpdater implements LayoutChangeCallback {
	final GraphActivity owner;
	GraphBitmapUpdater(GraphActivity owner) {this.owner = owner;}
	
	public void onLayoutChanged() {
		if (owner.bitmap != null &&
				(owner.bitmap.getWidth()!= owner.graphImageView.getWidth()  || owner.bitmap.getHeight()!= owner.graphImageView.getHeight())) {
			// A side the view reports as zero falls back to 16 px, since a bitmap cannot have a
			// zero size.
			owner.bitmap = Bitmap.createBitmap(owner.graphImageView.getWidth()  > 0 ? owner.graphImageView.getWidth() : 16, owner.graphImageView.getHeight() > 0 ? owner.graphImageView.getHeight() : 16, Bitmap.Config.ARGB_8888);
			owner.canvas = new Canvas(owner.bitmap);
			owner.graphImageView.setImageBitmap(owner.bitmap);
			owner.refreshGraph();
			owner.graphImageView.setImageMatrix(owner.matrix);
		}
	}
}
