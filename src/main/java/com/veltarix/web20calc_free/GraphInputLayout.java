/*
 * Sizes and places two stacked input rows by hand. onMeasure finds the child views by id, derives
 * row height and widths from the measure spec, writes them into each child's layout params and
 * scales the text. onLayout then positions the children from those values, so it relies on
 * onMeasure having run first. Within each row the syntax and input views share one rectangle, the
 * clear view covers its last 50 dp and the label its first 52 dp. After placing, onLayout fills a
 * syntax view with sample text when its input is empty and calls each RefreshCallback.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/* Lays out the two function input rows of the graph screen,
 * each with a label, an input, a syntax and a clear view.
 */
public class GraphInputLayout extends LinearLayout{	
	View inputView;
	View syntaxView;
	View clearView;
	
	View input1View;
	View syntax1View;
	View clear1View;
	
	View labelView,label1View;
	View rightView1 = null;
	View rightView =null;
	/**
	 * Vertical pixels between the two rows.
	 */
	private int gap=2;
	int labelWidth=0;
	
	int inputHeight,syntaxHeight,clearHeight;
	int sideWidth;
	/**
	 * Shared by all instances; dpToPx and the text size read its densityDpi and scaledDensity.
	 */
	public static DisplayMetrics displayMetrics = new DisplayMetrics();
	
	/**
	 * 160 dpi is the baseline density, so 50 dp at densityDpi 320 gives 100 px.
	 */
	public static float dpToPx(float dp, DisplayMetrics displayMetrics){
	    return dp * (displayMetrics.densityDpi / 160f);
	}
	
    public GraphInputLayout(Context context) {
		super(context);
		init();
	}
	    
	public GraphInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init();
	}
	ArrayList<RefreshCallback> layoutListeners = new ArrayList<RefreshCallback>();
	private void setViewWidth(View v, float width, DisplayMetrics displayMetrics) {
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();			
		// The float is truncated to whole pixels.
		layoutParams.width = (int) width;
		v.setLayoutParams(layoutParams); 		
	}
	private void setViewHeight(View v, float height, DisplayMetrics displayMetrics) {
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();			
		layoutParams.height = (int) height;
		v.setLayoutParams(layoutParams); 		
	}
	
	
	void init() {		

	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {		
		// First-row views start 2 px from the top; second-row views start gap + 2 plus one row
		// height down.
		int layoutRight = layoutWidth;
		
		syntaxView.layout(	2, 2, 
							layoutRight - sideWidth-2, 2 + syntaxHeight);
		
		inputView.layout(2, 2, 
				layoutRight - sideWidth-2, 2 + inputHeight);
		clearView.layout((int) (layoutRight - dpToPx(50,displayMetrics) - sideWidth-2), 2, 
			layoutRight - sideWidth-2, 2 + clearHeight); 
		
		if (rightView!=null)
		rightView.layout(layoutRight - sideWidth, 2, 
				layoutRight, 2 + inputHeight); 
				
		syntax1View.layout(	2, gap+2 + syntaxHeight, 
				layoutRight - sideWidth-2 , gap +2+syntaxHeight + syntaxHeight);
		
		input1View.layout(  2, gap +2 + inputHeight, 
				layoutRight - sideWidth-2, gap +2+ inputHeight + inputHeight); 
		
		clear1View.layout((int) (layoutRight - dpToPx(50,displayMetrics) - sideWidth-2), clearHeight + gap+2, 
				layoutRight - sideWidth-2, gap+clearHeight + 2 + clearHeight); 
		
		labelView.layout(  2, 2, labelWidth+2-2, 2+ inputHeight);
		label1View.layout(  2, gap +2 + inputHeight,labelWidth+2-2, gap +2 + inputHeight+ inputHeight); 
		
		if (rightView1!=null)
		rightView1.layout(layoutRight - sideWidth,gap +2 + inputHeight, 
				layoutRight, gap +2 + inputHeight + inputHeight); 
		// An empty input gets sample text in the syntax view that shares its rectangle.
		if (((EditText)(inputView)).getText().length()==0)		
			((EditText)(syntaxView)).setText("sin(x)" );
		if (((EditText)(input1View)).getText().length()==0)		
			((EditText)(syntax1View)).setText("cos(x)" );
		for(RefreshCallback c : layoutListeners){
			c.onRefresh();
        }
		
		
	}
	
	private int layoutWidth, layoutHeight;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		inputView = findViewById(R.id.input);
		syntaxView =findViewById(R.id.syntax);
		clearView =findViewById(R.id.clear);
		input1View = findViewById(R.id.input1);
		syntax1View =findViewById(R.id.syntax1);
		clear1View =findViewById(R.id.clear1);
		labelView = findViewById(R.id.graph_input_label);
		label1View = findViewById(R.id.graph_input_label1);
		
		// Two pixels of width and four of height are kept as margin. Example: height 104 gives
		// layoutHeight 100 and rows of (100 - 2) / 2 = 49 px.
		layoutWidth = width-2;
		layoutHeight = height-4;
		labelWidth=(int) dpToPx(52,displayMetrics);
		
		// each of the two rows takes half of the height left after the gap
		float halfHeight = (layoutHeight-gap)/2.0f;
		inputHeight = (int) halfHeight;
		syntaxHeight = (int) halfHeight;
		clearHeight = (int) halfHeight;
		
		// This first value is replaced just below: the side column is square, as wide as a row is
		// high, when rightView is set, and zero otherwise.
		sideWidth=layoutWidth*9/47;
		
        float inputWidth = layoutWidth;
        
           if (rightView!=null){
        	   sideWidth=Btn.instanceCount>0?Btn.instanceCount:sideWidth;
        	   sideWidth=inputHeight;
           }else
        	   sideWidth=0;   
                
        setViewHeight(inputView,     inputHeight, displayMetrics);
        setViewHeight(syntaxView,     syntaxHeight, displayMetrics);
        setViewHeight(clearView,     clearHeight, displayMetrics);
        
        setViewHeight(input1View,     inputHeight, displayMetrics);
        setViewHeight(syntax1View,     syntaxHeight, displayMetrics);
        setViewHeight(clear1View,     clearHeight, displayMetrics);
            
        setViewWidth(inputView,      inputWidth-sideWidth, displayMetrics);
        setViewWidth(syntaxView,      inputWidth-sideWidth, displayMetrics);
        setViewWidth(clearView,      inputWidth-sideWidth, displayMetrics);
        
        setViewWidth(input1View,      inputWidth-sideWidth, displayMetrics);
        setViewWidth(syntax1View,      inputWidth-sideWidth, displayMetrics);
        setViewWidth(clear1View,      inputWidth-sideWidth, displayMetrics);
        
        setViewHeight(labelView,     inputHeight, displayMetrics);
        setViewWidth(labelView,     labelWidth, displayMetrics);
        setViewHeight(label1View,     inputHeight, displayMetrics);
        setViewWidth(label1View,     labelWidth, displayMetrics);
        
        if (rightView!=null){
            setViewWidth(rightView,     sideWidth, displayMetrics);
            setViewWidth(rightView1,     sideWidth, displayMetrics);
            setViewHeight(rightView,     inputHeight, displayMetrics);
            setViewHeight(rightView1,     inputHeight, displayMetrics);                	
        }
        
        float hh=(halfHeight-this.getPaddingTop()-this.getPaddingBottom());
		
		// setTextSize takes scaled pixels, so dividing by scaledDensity turns 60% of the row
		// height, less padding, into sp. Example: 49 px with no padding and scaledDensity 2 gives
		// 14.7 sp, and the labels get 60% of that.
		float textSize = 0.60f*hh/displayMetrics.scaledDensity;
		((EditText)(syntaxView)).setTextSize(textSize);
		((EditText)(inputView)).setTextSize(textSize);
		
		((EditText)(syntax1View)).setTextSize(textSize);
		((EditText)(input1View)).setTextSize(textSize);
		
		((TextView)(labelView)).setTextSize( 0.6f*textSize );
		((TextView)(label1View)).setTextSize( 0.6f*textSize );		
          	
		// Measures the children with the layout params set above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
