/*
 * Arranges children in a grid that is filled column by column. Three styled attributes drive it:
 * cols, rows (items per column) and showrows (visible rows). Each cell is width / cols wide and
 * height / showrows tall. Children go down a column until itemsPerColumn is reached, then start
 * the next column. The layout reports its own height as itemsPerColumn cells, so with rows greater
 * than showrows it measures taller than the height it was given.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ScrollLayout extends RelativeLayout {
	public static DisplayMetrics metrics = new DisplayMetrics();

	public ScrollLayout(Context context) {
		super(context);
		this.context = context;
		loadAttributes();
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		loadAttributes();
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		loadAttributes();
	}


	private int width;
	private int height;
	
	/**
	 * Writes both sizes into the child's layout params, then measures it exactly at those sizes.
	 */
	private void sizeChild(View v, float width, float height, DisplayMetrics displayMetrics) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = (int)  height;
		lp.width = (int) width;
		v.setLayoutParams(lp);

		// do measure
		measureChildWithMargins(v, MeasureSpec.makeMeasureSpec((int)width, MeasureSpec.EXACTLY), 0,
				MeasureSpec.makeMeasureSpec((int)height,
						MeasureSpec.EXACTLY), 0);

	}

	 Context context;
	 AttributeSet attrs;
	 int itemsPerColumn;
	 int columnCount;
	 int rowCount;
	 
	 /**
	  * Reads the column count from cols, items per column from rows and row count from showrows,
	  * each defaulting to 1.
	  */
	 void loadAttributes() {
		 TypedArray array = context.obtainStyledAttributes(attrs,com.veltarix.web20calc_free.ResourceIds.com_veltarix_web20calc_free_scrollview);
			 itemsPerColumn=array.getInt(ResourceIds.com_veltarix_web20calc_free_scrollview_rows, 1);
			 columnCount=array.getInt(ResourceIds.com_veltarix_web20calc_free_scrollview_cols, 1);
			 rowCount=array.getInt(ResourceIds.com_veltarix_web20calc_free_scrollview_showrows, 1);
			 array.recycle();
	 }

	 @Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
	
			// The cell sizes are recomputed from the width and height stored by onMeasure, so
			// onLayout must follow a measure.
			float cellHeight = (float) height/rowCount;
			float cellWidth = (float) width/columnCount;
			
			float scaledDensity = metrics.scaledDensity;
			
	
			int childCount = getChildCount();
			
		int row=0;
		int column=0;
			for (int i = 0; i < childCount; i++) {
				
				View ch = getChildAt(i);
				
				
				// Cell sizes are truncated before multiplying, so cells meet without overlap. With
				// width 1000 and 3 columns each cell is 333 px, which leaves 1 px unused at the
				// right.
				int left=column * (int)cellWidth;
				int top = row * (int)cellHeight;
				int right=left+(int)cellWidth;
				
				ch.layout(left,top,right,top+(int)cellHeight);
				
				// With itemsPerColumn 4, children 0–3 fill column 0 and child 4 starts column 1 at
				// row 0.
				row++;
				if (row== itemsPerColumn) {
					row=0;
					column++;
				}
				
			}
	

	 }

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	
		
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		

		
	
		float cellHeight = (float) height/rowCount;
		float cellWidth = (float) width/columnCount;
		
		float scaledDensity = metrics.scaledDensity;
		

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			
			View ch = getChildAt(i);
		
			sizeChild(ch,cellWidth,cellHeight,metrics);
			

		}

		
		// Only the height spec is replaced. With height 300, showrows 3 and rows 6, each cell is
		// 100 and the reported height is 600.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemsPerColumn * (int) cellHeight, MeasureSpec.EXACTLY));
		
	}


}
