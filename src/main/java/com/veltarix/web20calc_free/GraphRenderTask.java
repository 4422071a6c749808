/*
 * Redraws the graph across threads: onPreExecute resets the viewport if asked and shows the
 * progress bar, doInBackground draws into the shared canvas and fills valueTexts, and
 * onPostExecute or onCancelled hides the bar and then either publishes the result or starts again.
 * Samples go through the expression engine with x set in the settings' variables, so the settings
 * object is changed while the task runs.
 */
package com.veltarix.web20calc_free;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.veltarix.expr.Exponential;
import com.veltarix.expr.MathExpr;
import com.veltarix.expr.Numeral;

/**
 * Renders the graph into the activity's canvas off the UI thread: axes, grid and labels from
 * drawAxes, then each expression sampled once per pixel column. The values at the centre x go to
 * valueTexts and from there into the two value fields.
 */
class GraphRenderTask extends AsyncTask<Void, Void, Void> {
	final GraphActivity activity;

	GraphRenderTask(GraphActivity activity) {
		this.activity = activity;
		// f and g are told apart by colour; the value fields use the same two colours.
		activity.fCurvePaint.setColor(0xFFFFCC33);
		activity.gCurvePaint.setColor(0xFF33CCFF);
		activity.fCurvePaint.setStrokeWidth(2.0f);
		activity.gCurvePaint.setStrokeWidth(2.0f);
	}

	@Override
	protected void onPreExecute() {
		// resetViewport sets the image matrix, so the reset runs here on the UI thread.
		if (activity.needsReset) {
			activity.resetViewport();
			activity.needsReset = false;
		}
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... args) {
		int w = activity.canvas.getWidth();
		int h = activity.canvas.getHeight();
		double minX = activity.minX, maxX = activity.maxX, minY = activity.minY, maxY = activity.maxY;
		// Pixels per unit; for a width of 400 and x from -10 to 10, sx is 20, so pixel column 200
		// samples x = 0.
		double sx = w / (maxX - minX);
		double sy = h / (maxY - minY);
		activity.canvas.drawPaint(activity.graphImageView.backgroundPaint);
		activity.labels.clear();
		// The axis labels fall back to the screen position of zero when no tick is found at zero.
		activity.drawAxes(minX, maxX, minY, maxY, -minX * sx, h + minY * sy, sx, sy, 0.0f, 0.0f);
		String[] expressions = activity.expressions == null ? new String[0] : activity.expressions;
		for (int i = 0; i < expressions.length && !isCancelled(); i++) {
			MathExpr root;
			activity.valueTexts[i] = "";
			try {
				// Only the first line of the parsed input is plotted; any parse failure skips the
				// expression and leaves its value text empty.
				root = (MathExpr) ((java.util.ArrayList) new com.veltarix.cache.TableParser(new com.veltarix.expr.parser.Lexer(
						MainActivity.normalizeExpression(expressions[i]))).parseTree().roots).get(0);
			} catch (Throwable t) {
				continue;
			}
			// Only index 0 has its own paint; every later expression draws in the g colour.
			Paint paint = i == 0 ? activity.fCurvePaint : activity.gCurvePaint;
			double lastY = Double.NaN;
			for (int px = 0; px <= w && !isCancelled(); px++) {
				// Maps the value to a screen y that grows downwards: with h 400, minY -10 and sy
				// 20, a value of 0 lands at 400 - 10 * 20 = 200.
				double y = h - (valueAt(root, minX + px / sx) - minY) * sy;
				// A gap is left at non-numbers and where the curve jumps from above the view to
				// below it (a pole, as in tan).
				if (!Double.isNaN(lastY) && !Double.isNaN(y) && !(Math.min(lastY, y) < 0 && Math.max(lastY, y) > h))
					activity.canvas.drawLine(px - 1, (float) clamp(lastY, h), px, (float) clamp(y, h), paint);
				// A NaN here ends the segment, so drawing resumes only after two numeric samples
				// in a row.
				lastY = y;
			}
			try {
				activity.valueTexts[i] = resultAt(root, (minX + maxX) / 2).toText(activity.settings);
			} catch (Throwable t) {
				activity.valueTexts[i] = "";
			}
		}
		// Each label sits on a dark box so that it stays readable over the grid and the curves.
		for (AxisLabel label : activity.labels) {
			activity.labelPaint.getTextBounds(label.text, 0, label.text.length(), activity.textBounds);
			float tw = activity.textBounds.width(), th = activity.textBounds.height();
			// Y-axis labels sit 4 px right of their point, or their width plus 4 px to the left
			// when pinned on the far side; x-axis labels are centred on x.
			float left = label.onYAxis ? (label.pinned && label.farSide ? label.x - tw - 4 : label.x + 4) : label.x - tw / 2;
			// X-axis labels go 4 px below their point, or above it when pinned and not on the far
			// side; y-axis labels are centred vertically.
			float top = label.onYAxis ? label.y - th / 2 : (label.pinned && !label.farSide ? label.y - th - 4 : label.y + 4);
			activity.canvas.drawRect(left - 2, top - 2, left + tw + 2, top + th + 2, activity.overlayPaint);
			// Subtracting the bounds' left and top puts the measured text box exactly at left,
			// top, since getTextBounds measures from the baseline origin.
			activity.canvas.drawText(label.text, left - activity.textBounds.left, top - activity.textBounds.top, activity.labelPaint);
		}
		return null;
	}

	/**
	 * The engine's result for the expression with x (and X or t, which EvaluateTask plots as x)
	 * set to the given number, in the angle mode of the activity's settings.
	 */
	private MathExpr resultAt(MathExpr root, double x) {
		activity.settings.variables.put("x", new Numeral(x));
		activity.settings.variables.put("t", new Numeral(x));
		// checkLoop counts every normalize over the context's lifetime, so the count starts again.
		activity.settings.loopCounter = 0;
		return root.normalize(activity.settings);
	}

	/** The value as a double, or NaN where the engine gives no plain number (an error, i or a unit). */
	private double valueAt(MathExpr root, double x) {
		try {
			MathExpr result = resultAt(root, x);
			return result instanceof Numeral && !(result instanceof Exponential) ? ((Numeral) result).toDouble() : Double.NaN;
		} catch (Throwable t) {
			return Double.NaN;
		}
	}

	/** Keeps a screen y within one view height of the view, so long lines stay drawable. */
	private static double clamp(double y, int h) {
		return Math.max(-h, Math.min(2.0 * h, y));
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.progressBar.setVisibility(View.INVISIBLE);
		((EditText) activity.findViewById(R.id.graph_value_f)).setText(activity.valueTexts[0]);
		((EditText) activity.findViewById(R.id.graph_value_g)).setText(activity.valueTexts[1]);
		activity.graphImageView.invalidate();
		// refreshGraph starts a new task only when there is none or the last was cancelled.
		activity.renderTask = null;
	}

	@Override
	protected void onCancelled(Void result) {
		activity.progressBar.setVisibility(View.INVISIBLE);
		// refreshGraph cancelled this task for a newer range; the render starts again with it.
		if (activity.renderTask == this)
			activity.refreshGraph();
	}
}
