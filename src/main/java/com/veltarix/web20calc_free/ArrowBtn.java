/*
 * Draws a button as two stacked labels and highlights the half last touched. onTouch records that
 * half on each press and tells the toggle listeners. onDraw combines it with the current pressed
 * drawable state to choose each label's paint.
 */
package com.veltarix.web20calc_free;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ArrowBtn extends Btn implements View.OnTouchListener {
    boolean upPressed;
    Paint touchedHalfPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth();
        float cy = getHeight();
        int[] state = this.getDrawableState();
        // upPressed outlives the press, so a half is highlighted only while state_pressed is also
        // present.
        boolean pressed = false;
        for (int val : state)
            if (val == android.R.attr.state_pressed)
                pressed = true;
        if (pressed) {
            touchedHalfPaint.setTextSize(textPaint.getTextSize());
            touchedHalfPaint.setColor(Color.BLACK);
            touchedHalfPaint.setTextAlign(textPaint.getTextAlign());
        }
        float density = metrics.scaledDensity;
        String text = "\u00e2\u2013\u00b2";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float dx = cx / 2f;
        // The baseline is a quarter of the height plus a quarter of the scaled text size. A height
        // of 100, size 20 and density 2 give 25 + 10 = 35, and the lower label lands at 50 + 25 +
        // 10 = 85.
        float dy = (density * (textPaint.getTextSize()) / 4f) + cy / 4f;
        if (labelTextSize > 20f)
            canvas.drawText(text, dx + 1f, dy + 1f, textShadowPaint);
        canvas.drawText(text, dx, dy, pressed && upPressed ? touchedHalfPaint : textPaint);
        dy = (cy / 2f) + (cy / 4f) + density * (textPaint.getTextSize()) / 4f;
        text = "\u00e2\u2013\u00bc";
        if (labelTextSize > 20f)
            canvas.drawText(text, dx + 1f, dy + 1f, textShadowPaint);
        canvas.drawText(text, dx, dy, pressed && !upPressed ? touchedHalfPaint : textPaint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float y = motionEvent.getY();
            int height = this.getHeight();
            // The midline splits the halves: on an 80-pixel-high button, y = 50 picks the lower
            // half and y = 40 the upper.
            if (y > height / 2f) {
                upPressed = false;
                for (ToggleListener listener : clickListeners)
                    listener.onToggle(view.getId(), syntaxHint, false);
            } else {
                upPressed = true;
                for (ToggleListener listener : clickListeners)
                    listener.onToggle(view.getId(), syntaxHint, true);
            }
        }
        // Returning false lets the normal click and pressed-state handling run. The click and
        // long-click handlers send no toggle for ArrowBtn, so this is its only toggle.
        return false;
    }

    protected ArrowBtn() {
        super(null);
    }
}
