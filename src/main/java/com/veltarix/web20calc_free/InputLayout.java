/*
 * Relative layout for the single-line input bar. onMeasure looks up the input, syntax and clear
 * children and sizes all three to the layout height minus 4 px, at the width minus 2. It also sets
 * both EditTexts' text size to 60% of the padded height. onLayout overlays input and syntax on the
 * same rectangle and puts clear in the rightmost 50 dp, then calls update on each registered
 * Updater. The child references are only set in onMeasure, so layout relies on a measure having
 * run first.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class InputLayout extends RelativeLayout {
	
	public static DisplayMetrics metrics = new DisplayMetrics();

	public InputLayout(Context context) {
		super(context);
	}

	public InputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Converts dp to px as densityDpi / 160 × d. At 480 dpi, 50 dp is 150 px.
	 */
	public static float dpToPx(float d, DisplayMetrics displayMetrics) {
		return displayMetrics.densityDpi / 160.0f * d;
	}
	

	private int width;
	private int height;
	
	int inputHeight;
	int syntaxHeight;
	int clearHeight;
	
	 View inputView;
	 View syntaxView;
	 View clearView;
	 /**
	  * Stores the height in the child's layout params, then measures the child exactly at the
	  * stored width and that height.
	  */
	 private void sizeViewHeight(View v, float height, DisplayMetrics displayMetrics) {
			// do layout
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = (int) height;
			v.setLayoutParams(lp);

			// do measure
			measureChildWithMargins(v, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
					MeasureSpec.makeMeasureSpec((int)height,
							MeasureSpec.EXACTLY), 0);

		}
	 
	 ArrayList<Updater> listeners = new ArrayList<Updater>();
	 
	 @Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 int lwidth = width;
		 // Children are inset 2 px from the top-left. The right edge is the stored width, which is
		 // already 2 px less than the measured width.
		 int o = 2;

			inputView.layout(o, o, lwidth, inputHeight+o);
			syntaxView.layout(o, o, lwidth, syntaxHeight+o);

			// The clear view spans from 50 dp left of the right edge to that edge. With width 720
			// and 480 dpi, that is 570 to 720.
			clearView.layout((int) (lwidth - dpToPx(50, metrics)), o, lwidth, clearHeight + o);
			
			for (Updater updater : listeners) {
				updater.update();
			}
			
		 
	 }
	 
	 
	 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

		// Leaves 4 px of vertical and 2 px of horizontal room for the 2 px inset used in onLayout.
		height -= 4;
		width -= 2;
		
		
		inputView = findViewById(R.id.input);
		syntaxView = findViewById(R.id.syntax);
		clearView = findViewById(R.id.clear);

		inputHeight = height;
		syntaxHeight = height;
		clearHeight = height;
	

		float scaledDensity = metrics.scaledDensity;

		
		sizeViewHeight(inputView, height, metrics);
		sizeViewHeight(syntaxView,height, metrics);
		sizeViewHeight(clearView, clearHeight, metrics);
	
		
		// The padded height is converted to sp for setTextSize(float). With height 100, padding 10
		// top and 10 bottom, and scaledDensity 2, the size is 80 × 0.6 / 2 = 24 sp.
		float fontSize = (height - getPaddingTop()
				- getPaddingBottom()) * 0.6f
				/ scaledDensity;

		((EditText) syntaxView).setTextSize(fontSize);
		((EditText) inputView).setTextSize(fontSize);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	

	


}
