package com.veltarix.web20calc_free;

import android.util.DisplayMetrics;
import android.widget.EditText;

/**
 * Edit text that sets its text size from the height of the view.
 */
public class AutoSizeEditText extends EditText {

  public static DisplayMetrics displayMetrics = new DisplayMetrics();

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    float heightLimit = (bottom - top) - getPaddingBottom() - getPaddingTop();
    // Text fills 60% of the inner height: 100 px minus 20 px padding leaves 80, giving 48 px.
    float textSize = 0.60f * heightLimit;
    float density = displayMetrics.scaledDensity;
    // setTextSize expects sp, hence the division by scaledDensity.
    setTextSize(textSize / density);
  }

  protected AutoSizeEditText() {
    super(null);
  }
}
