/*
 * Calculator key that paints its own rounded, gradient-filled face, a centred main label and an
 * optional small corner label, instead of the stock Button look. init reads the key's labels,
 * insertion and command strings, hints and type from layout attributes. It also installs a
 * state-list background and the click and long-click handlers, and creates the paints. onLayout
 * sizes both texts from the key's dimensions and rebuilds the gradients and rectangles only when
 * the size changes; onDraw needs those rectangles and shaders to have been built first. Mode 1
 * swaps the main label with the second label.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

import java.util.ArrayList;

public class Btn extends Button
{
	/**
	 * Shared by every instance and subclass; its density values position cross and arrow glyphs.
	 */
	public static DisplayMetrics metrics=new DisplayMetrics();
	public static int instanceCount=0;
	
	/**
	 * Static, so it stays true for all later buttons once any button's init has found isActivated.
	 */
	static boolean activatedSupported=false;
	
	Paint borderShadowPaint;
	Paint innerShadowPaint;
	Paint fillPaint;
	Paint pressedFillPaint;
	Paint outlinePaint;
	Paint highlightPaint;
	Paint rimPaint;
	
	LinearGradient normalGradient;
	LinearGradient pressedGradient;
	LinearGradient highlightGradient;
	LinearGradient glossGradient;
	
	RectF buttonRect;
	RectF innerRect;
	
	Paint textPaint=new Paint();
	Paint textShadowPaint=new Paint();
	Paint hintPaint=new Paint();
	Paint hintShadowPaint=new Paint();
	Paint pressedTextPaint=new Paint();
	
	/**
	 * Read from the type attribute, or 100 when absent. It picks the measuring sample, the text
	 * scale and the face gradient; 222 also moves the face down.
	 */
	int labelType=0;
	/**
	 * 0 draws the button text in the centre; 1 swaps it with secondLabel.
	 */
	int mode=0;
	
	String insertion=null;
	String secondInsertion=null;
	String command=null;
	String secondCommand=null;
	boolean secondLabelHidden=false;
	
	AttributeSet attrs=null;
	
	String secondLabel=null;
	String secondCornerLabel=null;
	String secondSyntaxHint=null;
	String syntaxHint=null;
	
	
	float labelTextSize=0;
	
	float cornerRadius=0;
	/**
	 * Gap between the view edge and the face; onLayout recomputes it from the height.
	 */
	float inset=4f;
	
	ArrayList<ToggleListener> clickListeners=new ArrayList<ToggleListener>();
	ArrayList<StringListener> commandListeners=new ArrayList<StringListener>();
	ArrayList<InsertListener> insertListeners=new ArrayList<InsertListener>();
	
	float strokeWidth=5f;
	
  Paint spareFieldPaint=new Paint();
	Rect primaryTextBounds=new Rect(0,0,0,0);
	Rect hintTextBounds=new Rect(0,0,0,0);
	
	/**
	 * Starts at -1 so the first onLayout always builds the gradients and rectangles.
	 */
	float lastBuiltHeight=-1f;
	/** The width of that build. */
	float lastBuiltWidth=-1f;
	
	float borderWidth=1f;	
	
	Rect textBounds=new Rect();
	
	Paint scratchPaint=new Paint();
	
	RectF scratchRect=new RectF();
	RectF scratchRect2=new RectF();
	
	
	/**
	 * The stops 0.5 and 0.501 put an almost hard edge at mid-height, splitting the face into an
	 * upper band and a lower band.
	 */
	final int[] gradientColors={0xffffffff, 0xffe7e7e7, 0xffe0e0e0, 0xffd9d9d9};
	final float[] gradientStops={0.0f, 0.5f, 0.501f, 1f};
	
	Context context;
	
	public Btn(Context context)
	{
		super(context);
		this.context=context;
		init();
	}

	public Btn(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		this.attrs=attrs;
		init();
	}
	
	void init()
	{        
		
		hintPaint.setColor(0x77333333);
	    hintPaint.setStrokeWidth(1f);
		hintPaint.setTextAlign(Paint.Align.RIGHT);
		hintShadowPaint.setColor(0xccffffff);
	    hintShadowPaint.setStrokeWidth(1f);
		hintShadowPaint.setTextAlign(Paint.Align.RIGHT);
		
		textPaint.setColor(0xff414f5b);
		textPaint.setStrokeWidth(1f);
		textShadowPaint.setColor(0xccffffff);
		textShadowPaint.setStrokeWidth(1f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textShadowPaint.setTextAlign(Paint.Align.CENTER);
		
		pressedTextPaint.setColor(Color.BLACK);
		pressedTextPaint.setTextAlign(Paint.Align.CENTER);
    
    // Only these two keys draw their label slanted.
    switch(getId())
    {
      case R.id.Button0b:
      case R.id.Button0X:
        textPaint.setTextSkewX(-0.15f);
        break;
    }
		
		// The btn_* constants are positions in the styleable array. Absent string attributes come back
		// null, and an absent type gives labelType 100.
		TypedArray a=context.obtainStyledAttributes(attrs, ResourceIds.com_veltarix_web20calc_free_btn);
		
		secondLabel=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_text2);
		secondCornerLabel=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_text2_top);
		syntaxHint=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_desc);
		secondSyntaxHint=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_desc2);
		
		labelType=a.getInt(ResourceIds.com_veltarix_web20calc_free_btn_type, 100);
		
		insertion=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_ins);
		secondInsertion=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_ins2);
		command=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_cmd);
		secondCommand=a.getString(ResourceIds.com_veltarix_web20calc_free_btn_cmd2);
		
		// hide2 hides the hint only when it is exactly "true".
		secondLabelHidden=(a.getString(ResourceIds.com_veltarix_web20calc_free_btn_hide2)==null) ? false :
			a.getString(ResourceIds.com_veltarix_web20calc_free_btn_hide2).equals("true");
		a.recycle();

		// One factory serves both the normal and pressed drawables.
		BtnGradientFactory bgf=new BtnGradientFactory(this, this);
		PaintDrawable normalDrawable=new PaintDrawable();
		PaintDrawable pressedDrawable=new PaintDrawable();
		StateListDrawable sld=new StateListDrawable();

		normalDrawable.setShape(new RectShape());
		normalDrawable.setShaderFactory(bgf);
		pressedDrawable.setShape(new RectShape());
		pressedDrawable.setShaderFactory(bgf);
		
		// A StateListDrawable uses the first entry that matches. The pressed, focused and active
		// entries therefore come first, and the normal drawable applies only when all three states
		// are absent.
		sld.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		sld.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		sld.addState(new int[] { android.R.attr.state_active }, pressedDrawable);
		
		sld.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_active }, normalDrawable);
		
		// setBackground is missing on older platforms, which then use setBackgroundDrawable.
		try
		{
			setBackground(sld);
		}
		catch(java.lang.NoSuchMethodError nsm)
		{
			setBackgroundDrawable(sld);
		}		
		
		// Both handlers are given this button twice.
		setOnClickListener(new ButtonClickListener(this, this));
		setOnLongClickListener(new ButtonLongClickListener(this, this));
		
		// The fill, highlight and rim paints get their shaders later, in onLayout.
		fillPaint=new Paint();
		fillPaint.setColor(Color.WHITE);		
		buttonRect=new RectF(0f, 0f, 0f, 0f);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		
		pressedFillPaint=new Paint();
		pressedFillPaint.setAntiAlias(true);
		pressedFillPaint.setColor(Color.WHITE);		
		pressedFillPaint.setStyle(Paint.Style.FILL);
		
		outlinePaint=new Paint();
		outlinePaint.setColor(0x99000000);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStrokeWidth(borderWidth);
		
		borderShadowPaint=new Paint();
		borderShadowPaint.setAntiAlias(true);
		borderShadowPaint.setColor(0xaaff0000);
		borderShadowPaint.setStyle(Paint.Style.STROKE);
		borderShadowPaint.setStrokeWidth(strokeWidth);
		
		innerShadowPaint=new Paint();
		innerShadowPaint.setAntiAlias(true);
		innerShadowPaint.setColor(0x66000000);
		innerShadowPaint.setStrokeWidth(strokeWidth);
		innerShadowPaint.setStyle(Paint.Style.STROKE);
		
		highlightPaint=new Paint();
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(strokeWidth);
		
		rimPaint=new Paint();
		rimPaint.setAntiAlias(true);
		rimPaint.setColor(Color.WHITE);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(strokeWidth);

		textPaint.setAntiAlias(true);
		
		innerRect=new RectF(0f, 0f, 0f, 0f);
		
		// isActivated() is missing on old platform versions
		if(!activatedSupported)
		{try
		{
			// On platforms without isActivated this call throws, so the next line runs only when
			// the method exists.
			activatedSupported=isActivated();
			activatedSupported=true;
		}
		catch(java.lang.NoSuchMethodError e){}}
	}
	
	/**
	 * Centres text vertically by moving the baseline down by minus half of (ascent plus descent).
	 * For example, ascent -30 and descent 8 put the baseline 11 px below y. Any shadow is drawn 1
	 * px right and down first, so the main text covers it.
	 */
	void drawCenteredText(Canvas canvas, String text, float x, float y, Rect textBounds, Paint paint, Paint shadowPaint)
	{
		float offsetY=-(paint.descent()+paint.ascent())/2f;
		float textX=x;
		float textY=offsetY+y;
		
		if(shadowPaint!=null)
		{
			canvas.drawText(text, textX+1f, textY+1f, shadowPaint);
		}
		
		canvas.drawText(text, textX, textY, paint);
	}
	
	/**
	 * Places the text's top edge at y by lowering the baseline by minus textBounds.top; for
	 * example, top -12 and y 6 give a baseline at 18. With the right-aligned hint paints, x is the
	 * text's right edge.
	 */
	void drawTopRightText(Canvas canvas, String text, float x, float y, Rect textBounds, Paint paint, Paint shadowPaint)
	{
		float offsetY=-textBounds.top;
		float textX=x;
		float textY=offsetY+y;
		
		if(shadowPaint!=null)
		{
			canvas.drawText(text, textX+1f, textY+1f, shadowPaint);
		}
		
		canvas.drawText(text, textX, textY, paint);
	}	


	protected @Override void onDraw(Canvas canvas)
	{	
		float width=getWidth();
		float height=getHeight();
		
		boolean pressed=false;
		boolean activated=false;
		
		// Pressed and active states are only read when there is text or a non-zero mode; otherwise
		// the plain face is drawn.
		if(getText().length()>0 || mode!=0)
		{
			final int[] states=getDrawableState();
			
			for(final int state: states)
			{
				if(state==android.R.attr.state_pressed) pressed=true;
				if(state==android.R.attr.state_active) activated=true;
			}
		}
		
    if(activatedSupported && isActivated()) activated=true;
		
				// In mode 1 these three keys keep the pressed fill even when released.
				if(mode==1 && (getId()==R.id.Button2nd || getId()==R.id.Button0X || getId()==R.id.Button0b))
					canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, pressedFillPaint);
				else if(pressed)
					canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, pressedFillPaint);
				else
					canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, fillPaint);

				// Highlight and rim share one rectangle and differ only in their diagonal shaders.
				canvas.drawRoundRect(innerRect, cornerRadius/1.25f, cornerRadius/1.25f, highlightPaint);
				canvas.drawRoundRect(innerRect, cornerRadius/1.25f, cornerRadius/1.25f, rimPaint);
		
		String primaryText=getText().toString();
		String label=secondLabel;
		String hint=secondLabel;
		
		// The corner shows secondCornerLabel when set, else secondLabel.
		if(secondCornerLabel==null)
			hint=secondLabel;
		else
			hint=secondCornerLabel;
		
		float scaledDensity=metrics.scaledDensity;
		
		
		switch(mode)
		{
			case 1:
				// the button text moves to the corner, the second label to the center
				primaryText=getText().toString();
				hint=getText().toString();
				primaryText=secondLabel;
				label=hint;
				break;
		}
		// The corner's right edge sits one border and two stroke widths inside the view. For
		// example, at width 100 with widths 1 and 5, x is 100-1-1-10 = 88.
		if(label!=null && !secondLabelHidden) drawTopRightText(canvas, hint, getWidth()-1-borderWidth-strokeWidth*2f, borderWidth+strokeWidth*2f, hintTextBounds, hintPaint, hintShadowPaint);
		
		// An activated key draws its label in black.
		if(activated) drawCenteredText(canvas, primaryText, (getWidth()-1f)/2f, (getHeight()-1f)/2f, primaryTextBounds, pressedTextPaint, textShadowPaint);
		else drawCenteredText(canvas, primaryText, (getWidth()-1f)/2f, (getHeight()-1f)/2f, primaryTextBounds, textPaint, textShadowPaint);

		// The outline is drawn last so it lies over the fill and labels.
		canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, outlinePaint);

	}

	protected @Override void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		float density=metrics.density;
		float height=bottom-top;
		float width=right-left;
    
    // For example, a 80x120 key gets a corner radius of 8.
    cornerRadius=Math.min(height, width)/10;
		inset=height/30f;
    // ButtonCalc uses a third of the usual inset.
    if(getId()==R.id.ButtonCalc) inset=(height/3f)/30f;
		setTextSize(1f);		

		// The main label may fill 60% of the interior height and the full interior width.
		float availH=(height-inset*2-borderWidth*2-strokeWidth*2)*0.6f;
		float availW=(width-inset*2-borderWidth*2-strokeWidth*2);
    
    // A ButtonCalc much taller than it is wide gets only a third of that height.
    if(height>1.2*width && getId()==R.id.ButtonCalc) availH/=3;
      
    // All sizing measures this sample rather than the real label, so keys of one type get the same
    // text size.
    String sample="XyXy";
    switch(labelType)
    {
      case 0: sample="5"; break;
      case 2: sample="5"; break;
      case 3: sample="1/x"; break;
    }
      
		// Measures at size 100 and scales proportionally. For example, a sample 70 px tall with
		// availH 42 gives 60. If the text is then 120 px wide against 100 available, overH is 1.2
		// and the size becomes 50.
		textPaint.setTextSize(100f);
		textPaint.getTextBounds(sample, 0, sample.length(), textBounds);
		float s=100f*(availH/(-textBounds.top+textBounds.bottom));
		textPaint.setTextSize(s);
		textPaint.getTextBounds(sample, 0, sample.length(), textBounds);
		float overH=(textBounds.right-textBounds.left)/availW;
		if(overH>1) s/=overH;
		
		switch(labelType)
		{
			// Types 1 and 4 draw their labels 20% smaller.
			case 1:		s*=0.8f;	break;
			case 4:   s*=0.8f;  break;
		}

		labelTextSize=s;
		
		// The corner label gets 30% of the interior height and half of its width, measured with
		// the same sample and method.
		availH=(height-inset*2-borderWidth*2-strokeWidth*2)*0.3f;
		availW=(width-inset*2-borderWidth*2-strokeWidth*2)*0.5f;
		
		textPaint.setTextSize(100f);
		textPaint.getTextBounds(sample, 0, sample.length(), textBounds);
		s=100f*(availH/(-textBounds.top+textBounds.bottom));
		textPaint.setTextSize(s);
		textPaint.getTextBounds(sample, 0, sample.length(), textBounds);
		overH=(textBounds.right-textBounds.left)/availW;
		if(overH>1) s/=overH;

		hintPaint.setTextSize(s);
		hintShadowPaint.setTextSize(s);
		pressedTextPaint.setTextSize(labelTextSize);
		textPaint.setTextSize(labelTextSize);

		textShadowPaint.setTextSize(labelTextSize);
		
		textPaint.getTextBounds(getText().toString(), 0, getText().length(), primaryTextBounds);
		
		// Measured with the same preference as mode 0 in onDraw, for drawTopRightText's top
		// offset.
		if(secondCornerLabel!=null) hintPaint.getTextBounds(secondCornerLabel, 0, secondCornerLabel.length(), hintTextBounds);
		else if(secondLabel!=null) hintPaint.getTextBounds(secondLabel, 0, secondLabel.length(), hintTextBounds);
		
		
		
		// A change of height or width rebuilds the gradients and rectangles.
		if(height!=lastBuiltHeight || width!=lastBuiltWidth)
		{
			// The angle is that of the key's diagonal, and the shader end point is (h*sin2a,
			// 2h*cos^2 a). For example, a 100x100 key gives a of 45 degrees and an end point of
			// (100,100), the far corner.
			float angle=(float)Math.atan2(height, width);
			float base=height*(float)Math.cos(angle);
			float opp=base*2*(float)Math.sin(angle);
			float adj=base*2*(float)Math.cos(angle);
			
      switch(labelType)
      {
        // Types 0, 4 and 3 get a lighter, almost white face; other types get gradientColors.
        case 0: case 4: case 3:
          normalGradient=new LinearGradient(0,0,0,height, new int[]{0xffffffff, 0xffffffff, 0xfff0f0f0, 0xfff0f0f0}, gradientStops, Shader.TileMode.REPEAT);
          break;
        default:
          normalGradient=new LinearGradient(0,0,0,height, gradientColors, gradientStops, Shader.TileMode.REPEAT);
          break;
      }
			fillPaint.setShader(normalGradient);
			
			pressedGradient=new LinearGradient(0,0,0,height, new int[]{0xffeaf6fd, 0xffd9f0fc, 0xffbee6fd, 0xffa7d9f5}, gradientStops, Shader.TileMode.REPEAT);
			pressedFillPaint.setShader(pressedGradient);
			
			highlightGradient=new LinearGradient(0,0,opp,adj, new int[]{0x66d7d7d7, 0x33eeeeee, 0x0}, new float[]{0f,0.5f,1f}, Shader.TileMode.REPEAT);
			glossGradient=new LinearGradient(0,0,opp,adj, new int[]{0x0, 0x22000000, 0x44000000}, new float[]{0f,0.5f,1f}, Shader.TileMode.REPEAT);
			highlightPaint.setShader(highlightGradient);
			// innerRect lies half a stroke inside buttonRect, so its wide strokes stay inside the
			// face. For example, border 1, stroke 5 and inset 4 give left edges of 7 and 4.5.
			innerRect.left=borderWidth/2f+strokeWidth/2f+inset;
			innerRect.top=borderWidth/2f+strokeWidth/2f+inset;
			innerRect.right=width-1f-borderWidth/2f-strokeWidth/2f-inset;
			innerRect.bottom=height-1f-borderWidth/2f-strokeWidth/2f-inset;
			
			rimPaint.setShader(glossGradient);
			
			buttonRect.left=borderWidth/2f+inset;
			buttonRect.top=borderWidth/2f+inset;
			buttonRect.right=width-1f-borderWidth/2f-inset;
			buttonRect.bottom=height-1f-borderWidth/2f-inset;
      
      // Type 222 moves both rectangles down by one full view height.
      if(labelType==222)
      {
        buttonRect.top+=height;
        buttonRect.bottom+=height;
        innerRect.top+=height;
        innerRect.bottom+=height;
      }
			
			// Remember the size so unchanged layouts skip the rebuild.
			lastBuiltHeight=height;
			lastBuiltWidth=width;
		}
	}
	
	public void	setMode(int mode)
	{
		// Ignored while there is no second label, because mode 1 would have nothing to put in the
		// center.
		if(this.secondLabel!=null)
		{
			this.mode=mode;
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * There is no duplicate check, so adding the same listener twice registers it twice; none of
	 * the three lists is ever cleared here.
	 */
	public void	setOnBtnClickListener(ToggleListener tl)
	{
		clickListeners.add(tl);
	}

	public void	setOnBtnCmdListener(StringListener cl)
	{
		commandListeners.add(cl);
	}
	
	public void	setOnBtnInsListener(InsertListener cl)
	{
		insertListeners.add(cl);
	}		
	
}
