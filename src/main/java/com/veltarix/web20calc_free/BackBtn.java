/*
 * Draws a filled five-sided shape with a left-pointing tip and a white multiplication sign inside
 * it, on top of everything Btn paints for this key. Both constructors set up the same two paints.
 * onDraw first fits the sign's text size so it is at most 35% of the key's height and 20% of its
 * width. It then derives the shape's corners from that text size and the shared scaled density, so
 * the shape and the sign grow and shrink together.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class BackBtn extends Btn
{
	Paint strokePaint=new Paint();
	/**
	 * White, centre-aligned paint for the sign; onDraw resets its text size on every pass.
	 */
	Paint crossPaint;
	Path path=new Path();
	/**
	 * Five corner points stored as x,y pairs, reused on every draw.
	 */
	float[] pathPoints={0,0,0,0,0,0,0,0,0,0};
	Context context2;
	
	public BackBtn(Context context)
	{
		super(context);
		context2=context;
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setColor(0xff414f5b);
		crossPaint=new Paint();
		crossPaint.setColor(Color.WHITE);
		crossPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	public BackBtn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		context2=context;
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setColor(0xff414f5b);
		crossPaint=new Paint();
		crossPaint.setColor(Color.WHITE);
		crossPaint.setTextAlign(Paint.Align.CENTER);
	}

	protected @Override void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
    float width=getWidth();
		float height=getHeight();
		
		float scaledDensity=metrics.scaledDensity;
		
		// Starts at size 37 and scales down proportionally. For example, a sign 40 px tall on a
		// 100 px key exceeds 35 px, so the size becomes 37*0.35*100/40 = 32.375.
		crossPaint.setTextSize(37);
		crossPaint.getTextBounds("\u00d7", 0, "\u00d7".length(), textBounds);
    int textHeight=-textBounds.top-textBounds.bottom;
    if(textHeight>height*0.35 && textHeight>0)
    {
      crossPaint.setTextSize(37*(0.35f*height/textHeight));
      crossPaint.getTextBounds("\u00d7", 0, "\u00d7".length(), textBounds);			
    }
    int textWidth=(textBounds.left+textBounds.right);
    // The width check also uses textHeight as its guard against dividing by a zero-sized sign.
    if(textWidth>width*0.2 && textHeight>0)
    {
      crossPaint.setTextSize(37*(0.2f*width/textWidth));
      crossPaint.getTextBounds("\u00d7", 0, "\u00d7".length(), textBounds);			
    }		
		
		float centerX=width/2f;
		float centerY=height/2f;
		// The half-size of the shape follows the final text size. For example, a size of 32 at
		// scaled density 2 gives 16 px.
		float xRadius=crossPaint.getTextSize()*scaledDensity/4f;
		float yRadius=crossPaint.getTextSize()*scaledDensity/4f;
		float crossY=height/2f+crossPaint.getTextSize()*scaledDensity/4f;
		float crossX=width/2f+xRadius/2f;
		
		// The shape reaches 2r left of pathMidX and r right of it. Shifting pathMidX right by r/2
		// therefore centres the whole span on centerX.
		float pathMidX=xRadius/2f+centerX;
		
		pathPoints[0]=pathMidX+xRadius;
		pathPoints[1]=centerY-yRadius;
		pathPoints[2]=pathMidX+xRadius;
		pathPoints[3]=centerY+yRadius;
		pathPoints[4]=pathMidX-xRadius;
		pathPoints[5]=centerY+yRadius;
		pathPoints[6]=pathMidX-xRadius*2;
		pathPoints[7]=centerY;
		pathPoints[8]=pathMidX-xRadius;
		pathPoints[9]=centerY-yRadius;
		
		// The path object is kept across draws, so without reset each frame would add another
		// outline to the old one.
		path.reset();
		path.moveTo(pathPoints[0], pathPoints[1]);
		// Takes consecutive x,y pairs; the fill style closes the outline back to the first point.
		for(int i=2; i<pathPoints.length; i+=2) path.lineTo(pathPoints[i], pathPoints[i+1]);
		canvas.drawPath(path, strokePaint);
		
		// The sign's baseline sits a quarter of the scaled text size below centre, and the sign is
		// shifted right by half the shape's half-size, like the shape.
		canvas.drawText("\u00d7", crossX, crossY, crossPaint);
	}
	
}
