/*
 * An ImageView that draws a small translucent white dot at its centre over the image and calls
 * every registered LayoutChangeCallback on each layout pass.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class GraphImageView extends ImageView{
	Paint circlePaint=new Paint();
	Paint backgroundPaint=new Paint();
	ArrayList<LayoutChangeCallback> layoutListeners = new ArrayList<LayoutChangeCallback>();
	
	public GraphImageView(Context context){
		super(context);
		// All three constructors set up the paints identically; alpha 0xBB keeps the dot partly
		// transparent.
		circlePaint.setColor(0xBBFFFFFF);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.BLACK);
	}
	public GraphImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(0xBBFFFFFF);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.BLACK);
	}
	public GraphImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		circlePaint.setColor(0xBBFFFFFF);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.BLACK);
	}
	public void addLayoutListener(LayoutChangeCallback cb){
        layoutListeners.add(cb);
    }
	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		
		// Drawn after super.onDraw so the dot sits on top of the image; >>1 halves each dimension
		// to find the centre, and the radius is 4 px.
		canvas.drawCircle( getWidth()>>1, getHeight()>>1, 4,
	               circlePaint);
	}
	@Override
    protected void onLayout(boolean changed,
            int left, int top, int right, int bottom) {
        // Listeners run on every layout pass, whether or not changed is true, in the order they
        // were added.
        for(LayoutChangeCallback c : layoutListeners){
            c.onLayoutChanged();
        }
    }

	
}
