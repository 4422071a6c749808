/*
 * Plots one or two expressions passed in the intent onto a bitmap shown by a GraphImageView, and
 * lets the user pan and pinch-zoom it by touch. A gesture only changes the image matrix. When the
 * gesture ends, refreshGraph folds that matrix into the value range minX..maxX, minY..maxY through
 * updateRangeFromMatrix, replaces the matrix with identity and starts or cancels a
 * GraphRenderTask. drawAxes paints the axes and grid onto the shared canvas through drawLine and
 * appends tick labels to labels. The range is written to preferences in onPause and read back in
 * onResume, which runs after onCreate and so can override the defaults set by resetViewport.
 */
package com.veltarix.web20calc_free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veltarix.expr.RenderContext;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class GraphActivity extends Activity implements View.OnTouchListener {
	
	private static Context context=null;
	public String[] expressions = null;
	GraphImageView graphImageView;
	/**
	 * Created at 100 by 100 in onCreate and wrapped by canvas; drawAxes and updateRangeFromMatrix
	 * take their width and height from that canvas.
	 */
	Bitmap bitmap=null;
	Canvas canvas;
	/**
	 * updateRangeFromMatrix treats minX..maxX as spanning the canvas width and minY..maxY as
	 * spanning its height, with maxY at the top.
	 */
	double minX=-360.0,maxX=360.0,minY=-1.0,maxY=1.0;
	ProgressBar progressBar;
	/**
	 * Set by resetViewport and cleared when onResume restores a saved range.
	 */
	boolean needsReset=true;
	Paint fCurvePaint = new Paint(), gCurvePaint = new Paint();
	Rect textBounds = new Rect();
	Paint overlayPaint = new Paint();
	int layoutId = R.layout.graph_land;
	RenderContext settings = new RenderContext();
	/**
	 * drawAxes appends one AxisLabel per major tick on each axis and never clears this list.
	 */
	ArrayList<AxisLabel> labels = new ArrayList<AxisLabel>();
	ArrayList<AxisLabel> marks = new ArrayList<AxisLabel>();
	/**
	 * Only one render task is held at a time; refreshGraph starts, replaces or cancels it.
	 */
	GraphRenderTask renderTask = null;
	String[] valueTexts = {"", ""};
	/**
	 * Values of touchMode: no gesture, a one-finger drag, or a two-finger pinch.
	 */
	static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    
	/**
	 * Distance in pixels between the first two pointers, so callers check that at least two are
	 * down. Example: pointers at (100,200) and (400,600) give sqrt(300² + 400²) = 500.
	 */
	private float spacing(MotionEvent event) {
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers of an event.*/
	private void midpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
	   float y = event.getY(0) + event.getY(1);
	   point.set(x / 2, y / 2);
	}
	
	/**
	 * Turns the pending image matrix into a new value range. It does nothing during a gesture, for
	 * an identity matrix, or when the matrix cannot be inverted. Example: a drag right by a
	 * quarter of the width gives leftShift = -0.25 and widthRatio = 1, so the range -360..360 (span 720) becomes
	 * -540..180.
	 */
	private void updateRangeFromMatrix(){
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// onTouch sets touchMode to NONE before it calls refreshGraph, so this check passes once a
		// gesture is over; an identity matrix means the image has not moved.
		if (touchMode!=NONE||matrix.isIdentity()) return;  		

   		Matrix m = new Matrix(); 		
   		// The matrix maps the last rendered image onto the screen, so its inverse maps the screen
   		// rectangle back onto the part of that image now visible, expressed below as fractions of
   		// w and h.
   		if (!matrix.invert(m))        return ; 
   
   		RectF dst = new RectF(0,0,w,h); 		
   		m.mapRect(dst); 		
   		// Example: a pinch to twice the size about the centre maps 0..w back to w/4..3w/4, so
   		// widthRatio = 0.5 and leftShift = 0.25, and -360..360 becomes -180..180.
   		float widthRatio = (dst.right - dst.left)/w; 		
   		float leftShift =dst.left/w; 
   		float heightRatio =(dst.top - dst.bottom)/h; 
   		float topShift = dst.top/h; 
   		
   		double spanX=Math.abs(maxX-minX);
   		             		
   		// maxX is built from the minX already shifted on this line, and minY from the new maxY
   		// below, so each pair must stay in this order.
   		minX=minX+leftShift*spanX; 		
   		maxX=minX+widthRatio*spanX; 
   		
   		// Screen y grows downward, so the top of the visible rect sets maxY and minY hangs below
   		// it. Example: a drag down by h/4 gives topShift = -0.25 and heightRatio = -1, so -1..1 becomes
   		// -0.5..1.5.
   		double spanY=Math.abs(maxY-minY);
   		maxY=maxY-topShift*spanY; 	  		
   		minY=maxY+heightRatio*spanY; 
	}
    /**
     * Drops any pending gesture by installing identity matrices and applying one to the view, then
     * sets the default range. The x span depends on settings.radianMode, which onCreate reads
     * before calling this.
     */
    final void resetViewport(){    	
    	needsReset=true;
    	matrix = new Matrix();
    	savedMatrix = new Matrix();
    	ImageView view = (ImageView) findViewById(R.id.graph_canvas);
        // Make the new matrix in effect
        view.setImageMatrix(matrix);
    	if (!settings.radianMode){
			minX=-370.0;
			maxX=370.0;
		}else{
			minX=-4.0;
			maxX=4.0;
			
		}
		minY=-1.0;
		maxY=1.0;
		
    }
    /**
     * updateRangeFromMatrix must read the gesture matrix before it is replaced, or the pan or zoom
     * would be lost. A running task is only cancelled here and not replaced; the next call sees
     * isCancelled() and starts a fresh task.
     */
    public void refreshGraph(){
    	updateRangeFromMatrix();
    	matrix = new Matrix();
    	savedMatrix = new Matrix();
    	if (renderTask==null){
    		renderTask = new GraphRenderTask(this);
    		renderTask.execute();
    	}else    		
    	if (renderTask.isCancelled()){
    		renderTask=null;
    		renderTask = new GraphRenderTask(this);
    		renderTask.execute();
    	}else
    	if (renderTask.getStatus()!=AsyncTask.Status.FINISHED){  		
    		renderTask.cancel(true);
    	}
    }
	
	Paint labelPaint = new Paint();
	/**
	 * Tolerance for treating a tick as zero, since a start plus whole steps rarely lands on 0
	 * exactly.
	 */
	float epsilon=0.00001f;
	/**
	 * One paint is shared by every drawLine call and keeps the width set last, so each caller sets
	 * the width before drawing.
	 */
	Paint strokePaint = new Paint();
	
	/** Draws the axes and the grid lines and collects the tick labels into labels. */
	void drawAxes(double xStart, double xEnd, 
			double yStart, double yEnd,
			double labelColumnOffset,double labelRowOffset,
			double sx, double sy, float offsetx, float offsety){
		
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		strokePaint.setStrokeWidth(3.0f);

		strokePaint.setStrokeWidth(1.0f);

		strokePaint.setTextSize(18.0f);	

		// The axes are the lines x = 0 and y = 0; these values are tested against the visible
		// range below.
		double xVal=0.0;
		double yVal=0.0;
		
		// set when the y axis (yAxisPinned) or the x axis (xAxisPinned) is out of view and drawn at the border
		boolean yAxisPinned=false;
		boolean xAxisPinned=false;
		// set when that border is the right or the top one
		boolean atFarSide=false;
		// Distance in pixels between a pinned axis and its border.
		double margin=5.0;
		
		// When zero lies left or right of the view, the y axis is pinned to that border with an
		// arrowhead. Its labels are pinned there too (yAxisPinned, atFarSide).
		if (xVal < xStart) {
	    	strokePaint.setStrokeWidth(2.0f);
	    	drawLine(margin, 0, margin, h+20, Color.WHITE);
	    	drawLine(margin, 1, 0, 10, Color.WHITE);
	    	drawLine(margin, 1, 2*margin, 10, Color.WHITE);
	    	yAxisPinned=true;
	    } else 
	    if (xVal > xEnd) {
	    	strokePaint.setStrokeWidth(2.0f);
	    	int xRight=w-1;
	    	drawLine(xRight-margin, 0, xRight-margin, h+20, Color.WHITE);
	    	drawLine(xRight-margin, 1, xRight-margin-5, 10, Color.WHITE);
	    	drawLine(xRight-margin, 1, xRight-margin+5, 10, Color.WHITE);
	    	atFarSide=true;
	    	yAxisPinned=true;
	    }
		// Likewise the x axis is pinned to the bottom border when zero lies below the view and to
		// the top border when it lies above, with an arrowhead at the right end.
		if (yVal < yStart) {
	    	strokePaint.setStrokeWidth(2.0f);
	    	drawLine(0, h-margin, w+20, h-margin, Color.WHITE);
	    	drawLine(w-1, h-margin, w-1-10, h-margin-5, Color.WHITE);
	    	drawLine(w-1, h-margin, w-1-10, h-margin+5, Color.WHITE);
	    	xAxisPinned=true;
	    } else 
	    if (yVal > yEnd) {
	    	strokePaint.setStrokeWidth(2.0f);
	    	drawLine(0, margin, w+20, margin, Color.WHITE);
	    	drawLine(w-1, margin, w-1-10, 0, Color.WHITE);
	    	drawLine(w-1, margin, w-1-10, 2*margin, Color.WHITE);
	    	atFarSide=true;
	    	xAxisPinned=true;
	    }
		
		
		double spany=Math.abs(yEnd-yStart);
		double rangex=Math.abs(xEnd-xStart);
		// The minor step is the power of ten at or below a tenth of the span, and the major step
		// is five times that. Example: a span of 720 gives 72, log10 about 1.86, floor 1, so minor
		// ticks fall every 10 and major ticks every 50.
		double xlnOf10=Math.log(rangex/10.0)/Math.log(10.0);
		double xfloor=Math.floor(xlnOf10);
		double lowerPowx=Math.pow(10.0,xfloor);
		double ylnOf10=Math.log(spany/10.0)/Math.log(10.0);
		double yfloor=Math.floor(ylnOf10);
		double lowerPowy=Math.pow(10.0,yfloor);
		// Each start is rounded down to a multiple of its step, so the first tick may lie just
		// outside the view. Example: xStart -360 gives startx -360 and startx5 floor(-7.2)*50 =
		// -400.
		double starty=((lowerPowy<0.0f)?Math.ceil(yStart/lowerPowy)*lowerPowy:Math.floor(yStart/lowerPowy)*lowerPowy);
		double startx=((lowerPowx<0.0f)?Math.ceil(xStart/lowerPowx)*lowerPowx:Math.floor(xStart/lowerPowx)*lowerPowx);
		
		double lowerPowx5=lowerPowx*5.0;
		double lowerPowy5=lowerPowy*5.0;
		
		
		double startx5=((lowerPowx5<0.0f)?Math.ceil(xStart/lowerPowx5)*lowerPowx5:Math.floor(xStart/lowerPowx5)*lowerPowx5);
		double starty5=((lowerPowy5<0.0f)?Math.ceil(yStart/lowerPowy5)*lowerPowy5:Math.floor(yStart/lowerPowy5)*lowerPowy5);
		
		double y5=starty5;
		double x5=startx5;
		
		// screen y of the x axis, if it is in view
		double xaxe = Double.MAX_VALUE;
		// Each tick is start plus k steps rather than a running sum, so rounding error does not
		// build up; zero is still matched only within epsilon. Screen y is h minus offsety minus
		// the scaled distance from yStart, because y grows downward. xaxe stays Double.MAX_VALUE
		// when no major tick is zero.
		for (double vlt=y5, k=1;vlt<=yEnd;vlt=y5+lowerPowy5*k++){
			if (Math.abs(vlt-0.0f)< epsilon){
				xaxe=h-offsety-(vlt-yStart)*sy;
				
				break;

			}			
		}
		
		// screen x of the y axis, if it is in view
		double yaxe = Double.MAX_VALUE;
		// Same search along x, giving the screen x of the line x = 0 or Double.MAX_VALUE.
		for (double vlx=x5, k=1;vlx<=xEnd;vlx=x5+lowerPowx5*k++){
			if (Math.abs(vlx-0.0f)< epsilon){
				yaxe=offsetx+(vlx-xStart)*sx;
			}			
		}
		
		String strNum;
		AxisLabel newLabel = null;
		int modX5=0;
	    double xcof=labelColumnOffset/8;
		for (double vlx=x5, k=1;vlx<=xEnd;vlx=x5+lowerPowx5*k++){	
			// Graph x maps to screen x as offsetx plus (value - xStart) * sx.
			double xc=offsetx+(vlx-xStart)*sx;
			// The y axis is drawn here only when zero is a major tick in view; a pinned axis was
			// already drawn above.
			if (Math.abs(vlx-0.0f)< epsilon&&
					!yAxisPinned){
				strokePaint.setStrokeWidth(3.0f);
				drawLine(xc,1, xc,h-1,Color.WHITE);
				drawLine(xc, 1, xc-6,13,Color.WHITE);
				drawLine(xc, 1, xc+6,13,Color.WHITE);
			}
			
			// BigDecimal holds the exact binary value of the double. The format rounds it to at
			// most five decimals, so 0.30000000000000004 prints as "0.3".
			DecimalFormat df = new DecimalFormat("0.#####");
			BigDecimal dd=new BigDecimal(vlx);
			strNum=df.format(dd);
			// The label sits on the x axis when that axis is visible, at labelRowOffset when it is
			// not, or at y = 5 or y = h when the axis is pinned to the top or bottom.
			newLabel=new AxisLabel((float) xc, (float) labelRowOffset, strNum);
			if (xAxisPinned){
				if (atFarSide){
					newLabel.y=5;
				}else
					newLabel.y=h;
				
				
				newLabel.pinned=true;
				newLabel.farSide=atFarSide;							
			}else
				newLabel.y= (float) ((xaxe==Double.MAX_VALUE)?labelRowOffset:xaxe);
			newLabel.onYAxis=false;
			labels.add(newLabel);
			xcof+=labelColumnOffset/4;
			strokePaint.setStrokeWidth(2.0f);
			// Major grid line, wider and less transparent than the minor lines drawn next with
			// alpha 0x22.
			drawLine(xc, 0, xc, h+20,0x44CCCCCC);
			
			modX5+=1;
		}
		
		double x1=startx;
		int modX=0;
		// Minor vertical grid lines every lowerPowx, each computed from startx and a count; they
		// carry no labels.
		while (x1<=xEnd){
			double xc=offsetx+(x1-xStart)*sx;
			if (Math.abs(x1-0.0f)< epsilon&&
					!yAxisPinned){
				strokePaint.setStrokeWidth(3.0f);
				drawLine(xc,1, xc,h-1,Color.WHITE);
				drawLine(xc, 1, xc-6,13,Color.WHITE);
				drawLine(xc, 1, xc+6,13,Color.WHITE);
			}
			strokePaint.setStrokeWidth(1.0f);
			drawLine(xc, 0, xc, h+20,0x22CCCCCC);
			
			x1=startx+lowerPowx*(modX+1);
			modX+=1;
		}
		
		double ycof=2*labelRowOffset-labelRowOffset/8;
		int modY5=0;
		// Horizontal counterpart of the major x loop. Each tick gets a grid line and a label, and
		// the x axis gets an arrowhead at the right when zero is a tick. Labels go on the y axis,
		// at labelColumnOffset, or at x = 5 or w - 5 when pinned.
		for (double vly=y5, k=1;vly<=yEnd;vly=y5+lowerPowy5*k++){
			double yw=h-offsety-(vly-yStart)*sy;
			if (Math.abs(vly-0.0f)< epsilon&&
					!xAxisPinned){
				strokePaint.setStrokeWidth(3.0f);
				drawLine(0, yw, w-1, yw,Color.WHITE);
				
				drawLine(w-1-1, yw, w-1-12-1,yw-6,Color.WHITE);
				drawLine(
				w-1-1, yw,
				w-1-12-1,
				yw+6,
				Color.WHITE);
			}
			DecimalFormat df = new DecimalFormat("0.#####");
			BigDecimal dd=new BigDecimal(vly);
			strNum=df.format(dd);
			newLabel=new AxisLabel((float) labelColumnOffset, (float) yw, strNum);
			if (yAxisPinned){
				if (atFarSide){
					newLabel.x=w-5;
				}else
					newLabel.x=5;
				
				
				newLabel.farSide=atFarSide;						
				newLabel.pinned=true;
			}else
				newLabel.x=(float) ((yaxe==Double.MAX_VALUE)?labelColumnOffset:yaxe);
			newLabel.onYAxis=true;
			labels.add(newLabel);
			ycof-=labelRowOffset/4;
			strokePaint.setStrokeWidth(2.0f);
			
			drawLine(0, yw, w+20, yw,0x44CCCCCC);
				
			modY5+=1;	
		}
		
		double y1=starty, k=0;
		
		// Minor horizontal grid lines every lowerPowy, counted from starty.
		while (y1<=yEnd){
			
			double yw=h-offsety-(y1-yStart)*sy;
			
			if (Math.abs(y1-0.0f)< epsilon&&
					!xAxisPinned){
				strokePaint.setStrokeWidth(3.0f);
				drawLine(0,  yw,w-1,  yw,Color.WHITE);
				drawLine(w-1-1, yw, w-1-12-1,yw-6,Color.WHITE);
				drawLine(w-1-1, yw, w-1-12-1,yw+6,Color.WHITE);
			}
			strokePaint.setStrokeWidth(1.0f);
			drawLine(0,  yw,w+20,  yw,0x22CCCCCC);
			y1=starty+lowerPowy*++k;
			modY5+=1;
		}
	}
	/**
	 * Colors are ARGB ints, so 0x44CCCCCC is a light gray with low alpha.
	 */
	void drawLine(double startx,double starty,double endx,double endy,int color){
		
		strokePaint.setColor(color);
		canvas.drawLine((float) startx, (float)starty,  (float) endx,  (float) endy,
				strokePaint);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {               	
        	// The gui extra picks the layout. Only the portrait layout changes layoutId, and it
        	// also requests portrait orientation when the device is not already in it.
        	switch( extras.getInt("gui")){
        	case R.layout.graph_land:
        		
        		break;
            case R.layout.graph_port:
            	layoutId = R.layout.graph_port;
            	if (getResources().getConfiguration().orientation!= Configuration.ORIENTATION_PORTRAIT)
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            	break;
        	}
             
        }
        // setContentView must run before any findViewById below.
        setContentView(layoutId);   
		
        progressBar = (ProgressBar) findViewById(R.id.graphProgressbar);
        
        SharedPreferences pref = getSharedPreferences("MyGuiSettings", Context.MODE_PRIVATE); 
		
		// Read before resetViewport, which chooses the default x range from this flag.
		settings.radianMode = pref.getBoolean("TRIGINRAD", false);	
		
        if (extras != null) {
        	
        	String funcF=extras.getString("f");
        	String funcG=extras.getString("g");
        	// g is plotted only when it is non-empty, so expressions holds one or two strings.
        	if (funcG.length()>0){
        		expressions=new String[]{funcF,funcG};
        	}else{
        		expressions=new String[]{funcF};
        	}
            	
            
        }
        
        graphImageView=(GraphImageView ) findViewById(R.id.graph_canvas);
		graphImageView.setOnTouchListener(this);
		
		// A placeholder bitmap lets the canvas exist before the view's size is known; the listener
		// added below is called from GraphImageView.onLayout on each layout pass.
		bitmap = Bitmap.createBitmap(
                100, 100,
                   Bitmap.Config.ARGB_8888);
        
        canvas = new Canvas(bitmap);  
        
        this.graphImageView.addLayoutListener(new GraphBitmapUpdater(this));
        
        graphImageView.setImageBitmap(bitmap);
		
			GraphImageView gi=graphImageView;
			Button buttonReset = (Button) findViewById(R.id.buttonGraphReset);
	        if(buttonReset != null){
	        	buttonReset.setOnClickListener(new ResetGraphListener(this,gi));
	        }
	        Button buttonIn = (Button) findViewById(R.id.graphbutton_zoomin);
	        buttonIn.setOnClickListener(new ZoomInListener(this, gi));
	        Button buttonOut = (Button) findViewById(R.id.graphbutton_zoomout);
	        buttonOut.setOnClickListener(new ZoomOutListener(this, gi));
	        Button buttonLeft = (Button) findViewById(R.id.graphbutton_left);
	        buttonLeft.setOnClickListener(new PanRightListener(this, gi));
	        Button buttonRight = (Button) findViewById(R.id.graphbutton_right);
	        buttonRight.setOnClickListener(new PanLeftListener(this, gi));
	        Button buttonUp = (Button) findViewById(R.id.graphbutton_up);
	        buttonUp.setOnClickListener(new PanDownListener(this, gi));
	        Button buttonDown = (Button) findViewById(R.id.graphbutton_down);
	        buttonDown.setOnClickListener(new PanUpListener(this, gi));
	        ImageButton buttonConfig = (ImageButton) findViewById(R.id.graphbutton_config);
	        buttonConfig.setOnClickListener(new ConfigButtonListener(this,this, gi));
			
        labelPaint.setColor(Color.WHITE); // text color
        labelPaint.setAntiAlias(true); // text anti-aliasing

        labelPaint.setTextSize(17); // text size in pixels
        
       
        fCurvePaint.setAntiAlias(true); // line anti-aliasing
        	      
       
        gCurvePaint.setAntiAlias(true); // line anti-aliasing
        
        int overlayColor = 0xAA2F3945; // translucent dark slate
        overlayPaint.setColor(overlayColor);
        overlayPaint.setStyle(Paint.Style.FILL);                       
        
        buttonReset.requestFocus();
        resetViewport();   
        graphImageView.setImageMatrix(matrix);
        EditText edit = (EditText) findViewById(R.id.graph_value_f);
        edit.clearFocus();
        edit = (EditText) findViewById(R.id.graph_value_g);
        edit.clearFocus();
        
        
	}   
	@Override              
	protected void onPause() {                           
		super.onPause();
		
		SharedPreferences pref = getSharedPreferences("MyGraphSettings", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		// Double.toString and Double.parseDouble round-trip a double exactly, so the restored
		// range equals the saved one; commit writes synchronously before onPause returns.
		editor.putString("minx", Double.toString(minX));
        editor.putString("miny", Double.toString(minY));
        editor.putString("maxx", Double.toString(maxX));
        editor.putString("maxy", Double.toString(maxY));
        
        // Commit the edits!
        editor.commit();
	}

	
	@Override                              
	protected void onResume() {                             
		super.onResume();
		
		SharedPreferences pref = getSharedPreferences("MyGraphSettings", Context.MODE_PRIVATE); 
		String sminx=pref.getString("minx", "");	
        String sminy=pref.getString("miny", "");
        String smaxx=pref.getString("maxx", "");
        String smaxy=pref.getString("maxy", "");
        
        // The default for a missing key has length zero, so the saved range is used only after an
        // earlier onPause stored it, and needsReset is then cleared.
        if (sminx.length()>0&&smaxx.length()>0&&smaxx.length()>0&&smaxy.length()>0){
        	minX=Double.parseDouble(sminx);
    		minY=Double.parseDouble(sminy);
    		maxX=Double.parseDouble(smaxx);
    		maxY=Double.parseDouble(smaxy);
        	needsReset=false;
        }
	}
	/**
	 * Gesture state for onTouch: the current mode, the first point of a drag and the midpoint of a
	 * pinch.
	 */
	int touchMode=NONE;
	PointF midPoint=new PointF(0.0f,0.0f);
	PointF startPoint=new PointF(0.0f,0.0f);
	Date createdAt=new Date();
	 // These matrices will be used to scale points of the image
    Matrix matrix = new Matrix();
    /**
     * Holds matrix as it was when the drag or pinch began; each move rebuilds matrix from it, so
     * transforms do not compound.
     */
    Matrix savedMatrix = new Matrix();
    float startDx=1.0f;
    float startDy=1.0f;
    float lastDx=1.0f;
    float lastDy=1.0f;
    float pinchStartDistance;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) findViewById(R.id.graph_canvas);
	    // Handle touch events here...
	    if (v != view) return false;
	    // The canvas width is used to tell a mainly horizontal or mainly vertical pinch apart.
	    float actualWidth=canvas.getWidth();
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	       // The translation is always measured from this first touch point and applied to
	       // savedMatrix.
	       savedMatrix.set(matrix);
	       startPoint.set(event.getX(), event.getY());
	       touchMode = DRAG;	 
	       break;
	    case MotionEvent.ACTION_UP:
	    // Lifting any finger ends the gesture even if one stays down, and later moves do nothing
	    // until a new ACTION_DOWN. touchMode becomes NONE before refreshGraph, as
	    // updateRangeFromMatrix requires.
	    case MotionEvent.ACTION_POINTER_UP:
	      if (touchMode != NONE)
		{
		  
		  touchMode = NONE;
		  refreshGraph();
		  
		}
	      return true;
	    case MotionEvent.ACTION_POINTER_DOWN:
	      
	      if (event.getPointerCount()>1){
	    	  pinchStartDistance=spacing(event);
	      // The scale is newDist / pinchStartDistance, so a pinch starts only when the fingers are
	      // over 15 px apart; otherwise the drag mode stays.
	      if (pinchStartDistance > 15f)
		{
		  
		  savedMatrix.set(matrix);
		  midpoint(midPoint, event);
		  startDx=event.getX(0) - event.getX(1);
		  startDy=event.getY(0) - event.getY(1);
		  touchMode = ZOOM;
		}
	      }
	      break;
	    case MotionEvent.ACTION_MOVE:
	      if (touchMode == DRAG)
		{
		  matrix.set(savedMatrix);
		  matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
		}
	      else if (touchMode == ZOOM)
		{
		  // pinch zooming
		  if (event.getPointerCount()>1){
			  float newDist = spacing(event);
		  float adx
	        =  event.getX(0) - event.getX(1);
	      float ady
	        =  event.getY(0) - event.getY(1);
	      lastDx=adx/startDx;
	      lastDy=ady/startDy;
	      if (newDist > 15f)
		{
		  matrix.set(savedMatrix);
		  float scale = newDist / pinchStartDistance;
		  // A mostly horizontal pinch scales x only, a mostly vertical pinch scales y only, and
		  // any other scales both, always about the starting midpoint. Example: width 800 with
		  // fingers 300 px apart across and 40 px apart down gives 40 < 80, so only x scales.
		  if (Math.abs(ady)<actualWidth/10.0f){
			  matrix.postScale(scale, 1.0f, midPoint.x, midPoint.y);
		  }else if (Math.abs(adx)<actualWidth/10.0f){
			  matrix.postScale(1.0f, scale, midPoint.x, midPoint.y);
		  }else
			  matrix.postScale(scale, scale, midPoint.x, midPoint.y);
		  
	                
		}
		  }
		}
	      
	      break;
	    }
	
	    // The view receives the matrix only during a gesture. After ACTION_UP the field holds the
	    // new identity matrix from refreshGraph, but the view keeps the last matrix it was given.
	    if (touchMode!=NONE)
	    view.setImageMatrix(matrix);
	    return true;
	  }
	
}
