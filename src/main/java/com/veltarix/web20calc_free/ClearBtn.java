/*
 * Stand-alone Button, separate from Btn, that draws only a multiplication sign in the key centre:
 * light grey when idle and black while pressed. The sign is drawn over a state-list background
 * whose drawables share ClearBtnGradientFactory. onLayout sets both paints' text size from the
 * view height, and onDraw picks the paint by scanning the drawable states. Its metrics field is
 * its own static object, separate from Btn.metrics.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

public class ClearBtn extends Button
{
	public static DisplayMetrics metrics=new DisplayMetrics();
	AttributeSet attrs=null;
	Rect textBounds=new Rect();
	Paint paint=new Paint();
	Paint pressedPaint=new Paint();
	Context context;
	
	public ClearBtn(Context context)
	{
		super(context);
		this.context=context;
		init();
	}

	public ClearBtn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		this.attrs=attrs;
		init();
	}

	void init()
	{
		paint.setColor(0xffdddddd);
		pressedPaint.setColor(Color.BLACK);
		// Shrinks the inherited Button text, since onDraw never calls the parent's drawing.
		setTextSize(1f);
		ClearBtnGradientFactory bgf=new ClearBtnGradientFactory(this, this);
		PaintDrawable normalDrawable=new PaintDrawable();
		PaintDrawable pressedDrawable=new PaintDrawable();
		StateListDrawable sld=new StateListDrawable();

		normalDrawable.setShape(new RectShape());
		normalDrawable.setShaderFactory(bgf);
		pressedDrawable.setShape(new RectShape());
		pressedDrawable.setShaderFactory(bgf);
		
		// Pressed or focused selects the pressed drawable; the normal drawable applies only when
		// both are absent, because the first matching entry wins.
		sld.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		sld.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		
		sld.addState(new int[] {	-android.R.attr.state_focused, -android.R.attr.state_pressed }, normalDrawable);
		
		try
		{
			setBackground(sld);
		}
		catch(java.lang.NoSuchMethodError nsm)
		{
			setBackgroundDrawable(sld);
		}		
	}
		
	protected @Override void onDraw(Canvas canvas)
	{
		float width=getWidth();
		float height=getHeight();
		
		boolean pressed=false;

		final int[] states=getDrawableState();
		
		for(final int state: states) if(state==android.R.attr.state_pressed) pressed=true;
				
		float scaledDensity=metrics.scaledDensity;
		
		String text="\u00D7";
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// With the paint's default left alignment, subtracting half the measured width centres the
		// sign horizontally. The baseline is lowered by a quarter of the text size times the
		// scaled density.
		canvas.drawText(text, width/2f-(textBounds.right-textBounds.left)/2f, height/2f+scaledDensity*paint.getTextSize()/4f, pressed ? pressedPaint : paint);
	}

	protected @Override void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		float density=metrics.density;
		
		float height=bottom-top;
		float width=right-left;
		// For example, height 98 at density 2 gives a text size of 48.
		float scale=height-2f;
		scale=scale*1f/density;

		paint.setTextSize(scale);
		pressedPaint.setTextSize(scale);
	}
}
