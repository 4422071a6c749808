/*
 * Stacks four full-width children from top to bottom: top bar, web view, input bar and command
 * pad. onMeasure computes their heights, and onLayout places them and then calls each registered
 * ActionCallback. The top bar collapses to zero when MainActivity.hasActionBar is set. The command
 * pad is hidden when the height falls more than 40 px below the last height measured with the pad
 * shown. The web view gets whatever height remains.
 */
package com.veltarix.web20calc_free;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class MainLayout extends RelativeLayout {

	public static DisplayMetrics metrics = new DisplayMetrics();

	public MainLayout(Context context) {
		super(context);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Converts dp to px as densityDpi / 160 × d. At 320 dpi, 20 dp is 40 px.
	 */
	public static float dpToPx(float d, DisplayMetrics displayMetrics) {
		return displayMetrics.densityDpi / 160.0f * d;
	}
	

	int width;
	int height;

	int topbarHeight;
	int cmdsHeight;
	int webViewHeight;
	int inputbarHeight;

	View cmdsView;
	View webView;
	View topbarView;
	View inputbarView;

	/**
	 * Only sets the layout param height. The actual measuring happens in super.onMeasure.
	 */
	private void setViewHeight(View v, float height,
			DisplayMetrics displayMetrics) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = (int) height;
		v.setLayoutParams(lp);

	}

	/**
	 * v is already in px, while min and max are in dp. At 320 dpi the range 20–50 dp is 40–100 px,
	 * so v = 150 returns 100.
	 */
	int clampDp(float v, float min, float max, DisplayMetrics displayMetrics) {
		float px = v;
		float minpx = dpToPx(min, displayMetrics);
		if (px < minpx) {
			px = minpx;
		}
		float maxpx = dpToPx(max, displayMetrics);
		if (px > maxpx) {
			px = maxpx;
		}
		return (int) px;

	}
	

	
	ArrayList<ActionCallback> layoutChangeListeners = new ArrayList<ActionCallback>();
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child's top is the sum of the heights above it. A zero-height top bar or pad still
		// gets a zero-height slot.
		int lwidth = width;

		topbarView.layout(0, 0, lwidth, topbarHeight + 0);

		webView.layout(0, topbarHeight+0, lwidth, topbarHeight+0+webViewHeight);

		inputbarView.layout(0, topbarHeight + 0
				+ webViewHeight, lwidth, topbarHeight + 0
				+ webViewHeight + inputbarHeight);

		cmdsView.layout(0, topbarHeight + 0
				+ webViewHeight + inputbarHeight, lwidth,
				topbarHeight + 0 + webViewHeight
						+ inputbarHeight + cmdsHeight);

		for (ActionCallback callback : layoutChangeListeners) {
			callback.onAction();
		}
		
	}
	
/**
 * Stays 0 until the first measure with the pad visible. While it is 0, the pad is always shown.
 */
int lastHeight=0;


	

	boolean ready = false;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

		cmdsView = findViewById(R.id.cmds);
		webView = findViewById(R.id.webView);
		topbarView = findViewById(R.id.topbar);
		inputbarView = findViewById(R.id.inputbar);

		// Worked example at height 1600 and 320 dpi: the input bar is 160, clamped to 120 by the
		// 40–60 dp range. The top bar is 120, clamped to 100 unless the action bar hides it. The
		// pad is 960, clamped to 880. The web view gets 1600 − 100 − 880 − 120 = 500.
		inputbarHeight = (int) (height * 0.1f);
		topbarHeight = (int) (height * 0.075f);
		topbarHeight = clampDp(topbarHeight, 20, 50, metrics);

		if (MainActivity.hasActionBar) {
			topbarView.setVisibility(View.GONE);
			topbarHeight = 0;
		} else {
			topbarView.setVisibility(View.VISIBLE);
		}

	
		// height shrank noticeably since the last measure with the pad shown: hide the command pad
		cmdsHeight = (int) (height * 0.6f);
		if (lastHeight > 0) {
			// A drop of more than 40 px from the last height measured with the pad shown hides the
			// command pad and gives the input bar 16% instead of 10%.
			if (height < lastHeight - 40) {
	
				cmdsHeight = 0;
				cmdsView.setVisibility(View.GONE);
				inputbarHeight = (int) (height * (0.16f));
			} else {
			
				cmdsView.setVisibility(View.VISIBLE);
			}
		} else {
			cmdsView.setVisibility(View.VISIBLE);
		}

		// clamp the input bar height to a dp range
		inputbarHeight = clampDp(inputbarHeight, 40, 60, metrics);

		// Graph and unit input bars get twice the clamped height. While the pad is shown it gives
		// up half of the single height. For example, input 120 and pad 960 become 240 and 900.
		if ((inputbarView instanceof GraphInputLayout) || (inputbarView instanceof UnitInputLayout)) {
			if (cmdsHeight != 0) {
				cmdsHeight -= inputbarHeight / 2;
			}
			inputbarHeight = 2 * inputbarHeight;
		}

		if (cmdsHeight > 0) {
			// Only a shown pad is clamped, to 20–440 dp. A hidden pad keeps 0.
			cmdsHeight = clampDp(cmdsHeight, 20, 220 + 220, metrics);

		}

		// Kept while the pad is hidden, so a measure again at the reduced height keeps it hidden.
		if (cmdsView.getVisibility() == View.VISIBLE) lastHeight = height;

		// The web view takes the remainder after the other three heights are subtracted.
		webViewHeight = height - topbarHeight - cmdsHeight
				- inputbarHeight;

		setViewHeight(topbarView, topbarHeight, metrics);
		setViewHeight(cmdsView, cmdsHeight, metrics);
		setViewHeight(webView, webViewHeight, metrics);
		setViewHeight(inputbarView, inputbarHeight, metrics);
		// super.onMeasure measures the children using the heights just written into their layout
		// params.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Callbacks are appended without any duplicate check. They run in the order they were added
	 * after every layout.
	 */
	public void setOnLayoutChangeListener(ActionCallback callback) {
		layoutChangeListeners.add(callback);
	}

}
