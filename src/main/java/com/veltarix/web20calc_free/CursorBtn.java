/*
 * Btn subclass acting as a two-way cursor key. A touch in the left half reports false, and one in
 * the right half true, to every click listener. Holding the key schedules the repeat task after
 * 500 ms, and release or cancel removes it. While pressed, onDraw adds a "<" or ">" on the touched
 * side, chosen by the leftward flag that onTouch sets. onTouch returns false so the inherited
 * click and long-click handlers still see the gesture.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CursorBtn extends Btn implements View.OnTouchListener
{
	int repeatDelay=500;
	
	/**
	 * The task is built with this button; onTouch posts and removes it.
	 */
	Runnable repeater=new AutoRepeatTask(this);
	
	/**
	 * Written by onTouch on each press and read by onDraw to pick the arrow.
	 */
	boolean leftward=false;
	
	Context context3;
	
	public CursorBtn(Context context)
	{
		super(context);
		this.context3=context;
		setOnTouchListener(this);
	}

	public CursorBtn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context3=context;
		setOnTouchListener(this);
	}		
	
	protected @Override void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		float width=getWidth();
		float height=getHeight();
		
		boolean pressed=false;
		final int[] states=getDrawableState();
		
		for(final int state: states) if(state==android.R.attr.state_pressed) pressed=true;	
		
		if(pressed)
		{
			float scaledDensity=metrics.scaledDensity;		
			textPaint.getTextBounds("<", 0, "<".length(), textBounds);
			
			float leftCursorX=width/4;
			// The arrow baseline sits a quarter of the scaled text size below the vertical centre.
			float leftCursorY=height/2+scaledDensity*textPaint.getTextSize()/4f;		
			
			if(leftward)
			{
				// The shadow is drawn only for label sizes above 20.
				if(labelTextSize>20f) canvas.drawText("<", leftCursorX+1f, leftCursorY+1f, textShadowPaint);
				canvas.drawText("<", leftCursorX, leftCursorY, textPaint);
			}
			else
			{
				// The right arrow sits at three quarters of the width.
				float rightCursorX=width/2+width/4;		
				if(labelTextSize>20f) canvas.drawText(">", rightCursorX+1f, leftCursorY+1f, textShadowPaint);
				canvas.drawText(">", rightCursorX, leftCursorY, textPaint);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		// Each click listener gets false for the left half and true for the right half, together
		// with syntaxHint.
		if(e.getAction()==MotionEvent.ACTION_DOWN || e.getAction()==MotionEvent.ACTION_POINTER_DOWN)
		{
			float width=getWidth();
			if(e.getX()<width/2f)
			{
				leftward=true;
				for(ToggleListener cl: clickListeners) cl.onToggle(v.getId(), syntaxHint, false);
			}
			else
			{
				leftward=false;
				for(ToggleListener cl: clickListeners) cl.onToggle(v.getId(), syntaxHint, true);
			}
			
			// Each press resets repeatDelay to 250 and posts the first repeat 500 ms later.
			repeatDelay=250;
			postDelayed(repeater, 500);
		}
		else if(e.getAction()==MotionEvent.ACTION_UP || e.getAction()==MotionEvent.ACTION_POINTER_UP
				|| e.getAction()==MotionEvent.ACTION_CANCEL)
		{
			repeatDelay=250;
			// Release or a cancelled gesture cancels any pending repeat, so nothing fires after the
			// finger lifts.
			removeCallbacks(repeater);
		}
		// Returning false leaves the event to the Button's own handling.
		return false;
	}
}
