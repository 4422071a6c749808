/*
 * Linear layout with two stacked halves. The top half overlays the input and syntax EditTexts,
 * with the clear view in the rightmost 50 dp. The bottom half splits the width between two
 * Spinners. onMeasure looks up all five children, computes the half height and the font size, and
 * writes the sizes into their layout params. onLayout places the children explicitly and then
 * calls onDone on each registered VoidCallback. It relies on onMeasure having set the child
 * references.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class UnitInputLayout extends LinearLayout {
	public static DisplayMetrics metrics = new DisplayMetrics();
	public UnitInputLayout(Context context) {
		super(context);
		init();
	}

	public UnitInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UnitInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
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
	 Spinner unitSpinner;
	 Spinner secondUnitSpinner;
	 
	 private int gap=2;

	 /**
	  * Sets only the layout param width. Measuring is left to super.onMeasure.
	  */
	 private void setViewWidth(View v, float width, DisplayMetrics displayMetrics) {
		 ViewGroup.LayoutParams lp= v.getLayoutParams();
		 lp.width = (int) width;
		 v.setLayoutParams(lp);
	 }
	 
	 private void setViewHeight(View v, float height, DisplayMetrics displayMetrics) {
			// do layout
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = (int) height;
			v.setLayoutParams(lp);

		}

	 void init() {
		
	 }

	 ArrayList<VoidCallback> listeners = new ArrayList<VoidCallback>();
	 
	 @Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 // width was already reduced by 2 in onMeasure, so the top half ends 4 px short of the
		 // measured width.
		 int lwidth = width - 2;
		 int o = 2;

			inputView.layout(o, o, lwidth, inputHeight+o);
			syntaxView.layout(o, o, lwidth, syntaxHeight+o);

			clearView.layout((int) (lwidth - dpToPx(50, metrics)), o, lwidth, clearHeight + o);


			// The spinners start 4 px below the top half's bottom edge and run to the reduced
			// height. The left one covers 0 to width/2, and the right one covers width/2 to lwidth
			// + 2, which equals width.
			unitSpinner.layout(0, inputHeight+2*o, width/2, height);
			secondUnitSpinner.layout(width/2,inputHeight+2*o, lwidth+o,height);
			
			for (VoidCallback updater : listeners) {
				updater.onDone();
			}
			
		 
	 }
	 
	 
	 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		

		inputView = findViewById(R.id.input);
		syntaxView = findViewById(R.id.syntax);
		clearView = findViewById(R.id.clear);
		unitSpinner = (Spinner) this.findViewById(R.id.unittype);
		secondUnitSpinner = (Spinner) this.findViewById(R.id.unittype1);

		
		int o = 2;
		
		// Removes a 2 px margin at the top and bottom, and one at the side, to match the offsets
		// used in onLayout.
		height -= 2*o;
		
		width -= o;
		

		float scaledDensity = metrics.scaledDensity;

		// The gap is taken out before splitting. A measured height of 200 gives 196, then (196 −
		// 2) / 2 = 97 per half.
		float vheight= (height - gap)/2.0f;
		inputHeight = (int) vheight;
		syntaxHeight= (int) vheight;
		clearHeight =(int) vheight;

		
		setViewHeight(inputView, inputHeight, metrics);
		setViewHeight(syntaxView,syntaxHeight, metrics);
		setViewHeight(clearView, clearHeight, metrics);
		setViewHeight(unitSpinner, width, metrics);
		setViewHeight(syntaxView, syntaxHeight, metrics);
		setViewWidth(inputView,width, metrics);
		setViewWidth(syntaxView,width, metrics);
	
		// Each spinner gets half of the reduced width. With an odd width the half is truncated,
		// for example 715 gives 357.
		setViewWidth(unitSpinner,width/2, metrics);
		setViewWidth(secondUnitSpinner, width/2, metrics);
		
		setViewHeight(unitSpinner, inputHeight, metrics);
		setViewHeight(secondUnitSpinner, inputHeight, metrics);

				
		// The font size uses the half height, not the full height. With vheight 97, zero padding
		// and scaledDensity 2, it is 97 × 0.6 / 2 ≈ 29.1 sp.
		float fontSize = (vheight - getPaddingTop()
				- getPaddingBottom()) * 0.6f
				/ scaledDensity;

		((EditText) syntaxView).setTextSize(fontSize);
		((EditText) inputView).setTextSize(fontSize);

		// LinearLayout's own measuring then measures the children using the layout params set
		// above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	




}
