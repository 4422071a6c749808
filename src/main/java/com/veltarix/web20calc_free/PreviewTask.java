/*
 * Renders a live HTML preview of the input line and tracks unclosed parentheses. onPreExecute
 * copies the input text. doInBackground counts parentheses and parses the copy to HTML.
 * showPreview renders the HTML and sets the right-parenthesis button's activated state from the
 * count.
 */
package com.veltarix.web20calc_free;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

class PreviewTask extends AsyncTask<Void, Integer, Void>{
    final MainActivity activity;
    String expression;
    int parenDepth = 0;
    String previewText = null;

    PreviewTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        // loopCounter lives on the activity's shared renderContext, which EvaluateTask also
        // resets, so each preview starts its count from zero.
        activity.renderContext.loopCounter = 0;
        activity.busy = true;
        int n = expression.length();

        // Only the net count matters: sin(2*(3 ends at 2, while ())( ends at 0 even though it
        // drops below zero midway.
        for (int i = 0; i < n; i++) {
            char c = expression.charAt(i);

            if (c == '(')
                parenDepth++;

            if (c == ')')
                parenDepth--;

        }

        try {
            // Parsing uses the text captured by onPreExecute, as parenDepth does.
            String normalized = MainActivity.normalizeExpression(expression);
            // Blank input previews as empty text. A parse failure sets previewText to null, which
            // previews as empty text too.
            if (normalized.trim().length() > 0) {
                com.veltarix.expr.parser.Lexer lexer = new com.veltarix.expr.parser.Lexer(normalized);
                com.veltarix.cache.TableParser parser = new com.veltarix.cache.TableParser(lexer);
                java.util.ArrayList roots = (java.util.ArrayList) parser.parseTree().roots;
                com.veltarix.expr.MathExpr root = (com.veltarix.expr.MathExpr) roots.get(0);
                // maxDepth is a static field, reset so this rendering starts from zero.
                com.veltarix.expr.MathExpr.maxDepth = 0;
                previewText =  root.toHtml(activity.renderContext);
            }  else
                previewText = "";
        } catch (Throwable t) {
            previewText = null;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        expression = activity.inputField.getText().toString();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showPreview(aVoid);
    }

    protected void onProgressUpdate(Integer... integers) {
        handleProgress(integers);
    }

    @SuppressLint("NewApi")
    protected void showPreview(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // A null previewText renders as an empty table cell.
            activity.renderResult("<table><tr><td>" + (previewText == null ? "" : previewText) + "</td></tr></table>");
            if (activity.parenRightButton != null) {
                // A positive count activates the button. Otherwise the button is deactivated, and
                // only if it is currently active.
                if (parenDepth > 0)
                    activity.parenRightButton.setActivated(true);
                else if (activity.parenRightButton.isActivated())
                    activity.parenRightButton.setActivated(false);
            }
        } catch (Throwable t) {
           //do not crash
        }
    }

    protected void handleProgress(Integer... integers) {
        super.onProgressUpdate(integers);
    }
}
