/*
 * Evaluates the input line off the UI thread and shows the outcome. onPreExecute copies the input
 * text and, in the unit layouts, may add unit suffixes from the two spinners. doInBackground
 * parses the text and then does one of two things. It either flags a plotting variable, or it
 * normalizes the expression, builds result HTML and updates the activity's answer fields and
 * history. showResult then opens the graph screen or writes the plain result into the input field
 * and renders the HTML, using resultText, resultHtml and variable set in the background step.
 */
package com.veltarix.web20calc_free;

import android.os.AsyncTask;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.math.RoundingMode;

class EvaluateTask extends AsyncTask<Void, Integer, Void>{
    final MainActivity activity;
    String input;
    /**
     * Stays null when evaluation throws or the result text holds "error", and showResult then
     * leaves the input field unchanged.
     */
    private String resultText = null;
    /**
     * Non-null means plot mode; it holds the first term named x, X or t found by the scan below.
     */
    private com.veltarix.expr.NamedTerm variable;
    private String resultHtml = null;

    EvaluateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        // renderContext belongs to the activity, and PreviewTask also resets its loopCounter, so
        // each run starts from a fresh count.
        activity.renderContext.strictMode = false;
        activity.renderContext.loopCounter = 0;
        try {
            activity.undoStack.clear();
            com.veltarix.expr.parser.Lexer lexer = new com.veltarix.expr.parser.Lexer(MainActivity.normalizeExpression(input));
            com.veltarix.cache.TableParser parser = new com.veltarix.cache.TableParser(lexer);
            java.util.ArrayList roots = (java.util.ArrayList) parser.parseTree().roots;
            com.veltarix.expr.MathExpr root = (com.veltarix.expr.MathExpr) roots.get(0);
            root.setLevel(activity.renderContext, 0);
            variable = null;
            java.util.ArrayList<com.veltarix.expr.MathExpr> vector = new java.util.ArrayList<com.veltarix.expr.MathExpr>();
            vector.add(root);
            // The vector holds the root first, then whatever addTo appends. The scan stops at the
            // first Equation or the first term named x, X or t, so whichever comes first decides
            // between solving and plotting.
            root.addTo(vector);
            for (com.veltarix.expr.MathExpr rootTmp : vector) {
                if (rootTmp instanceof com.veltarix.expr.Equation) {
                    variable = null; //disable two dimensional mode
                    break;
                }
                if (!(rootTmp instanceof com.veltarix.expr.NamedTerm))
                    continue;

                com.veltarix.expr.NamedTerm namedTerm = (com.veltarix.expr.NamedTerm) rootTmp;
                if (namedTerm.name.equals("x") || namedTerm.name.equals("X") || namedTerm.name.equals("t")) {
                    variable = namedTerm;
                    variable.name = "x"; //X and t are plotted as x
                    break;
                }
            }
            // The graph screen receives the raw input string, so the rename above changes only the
            // parsed tree.
            if (variable != null)
                return null; // two dimensional mode.
            com.veltarix.expr.MathExpr normalized = root.normalize(activity.renderContext);
            normalized.setLevel(activity.renderContext, 0);
            String s = normalized.toText(activity.renderContext);
            com.veltarix.expr.Fraction f = null;
            boolean equal = false;
            try {
                if ((normalized instanceof com.veltarix.expr.Numeral) && !(root instanceof com.veltarix.expr.Exponential)) {
                    com.veltarix.expr.Numeral numeral = (com.veltarix.expr.Numeral) normalized;
                    int[] c = com.veltarix.expr.FractionApprox.approximate(Double.parseDouble(numeral.digits));
                    // Only a real fraction is accepted: the denominator must not be 0 or 1, and
                    // both parts must be at most 10000. A result of {3, 4} builds 3/4, while {5,
                    // 1} is rejected as a whole number.
                    if (c.length == 2 && c[1] != 0 && c[1] != 1 && (c[1] <= 10000 && c[0] <= 10000)) {
                        f = new com.veltarix.expr.Fraction(com.veltarix.expr.MathExpr.listOf(new com.veltarix.expr.Numeral(Long.toString(c[0])), new com.veltarix.expr.Numeral(Long.toString(c[1]))));
                        if (numeral.negative)
                            f.negative = !f.negative;
                        java.math.BigDecimal fraction = (new BigDecimal(Long.toString(c[0]))).divide(new BigDecimal(Long.toString(c[1])), 32, RoundingMode.HALF_UP);
                        java.math.BigDecimal numb = new BigDecimal(numeral.digits);
                        // Truncating the difference to six decimals lets close values count as
                        // exact. Digits 0.333333333 against 1/3 differ by about 3.3e-10, which
                        // truncates to zero, so the delimiter is = rather than the approximate
                        // sign.
                        java.math.BigDecimal diff = fraction.subtract(numb).setScale(6, RoundingMode.DOWN);
                        if (diff.compareTo(new BigDecimal(0)) == 0)
                            equal = true;
                    }
                }
            } catch (Exception e) {
                //no fraction form
            }
            // An exception after f is built leaves f set with equal false, so the fraction still
            // shows with the approximate sign. With no fraction, a plain number input whose result
            // is also a plain number switches to scientific display.
            if (f == null && (root instanceof com.veltarix.expr.Numeral) && (normalized instanceof com.veltarix.expr.Numeral) && !(root instanceof com.veltarix.expr.Exponential) && !(normalized instanceof com.veltarix.expr.Exponential) && !(normalized instanceof com.veltarix.expr.Percent))
                ((com.veltarix.expr.Numeral) normalized).scientific = true;
            activity.historyIndex = -1;
            // Text containing "error" in any letter case shows only the normalized HTML, leaving
            // lastAnswer, resultText and history untouched.
            if (s.toLowerCase().indexOf("error") >= 0) {
                com.veltarix.expr.MathExpr.maxDepth = 0;
                resultHtml = "<span class=\"result\">" + normalized.toHtml(activity.renderContext) + "</span>";
            } else {
                // lastDisplay takes the previous answer before lastAnswer is overwritten.
                activity.lastDisplay = activity.lastAnswer;
                activity.lastAnswer = s;
                activity.previewedText = s;
                resultText = s;
                // maxDepth is a static field, reset before each toHtml call so each rendering
                // starts from zero.
                com.veltarix.expr.MathExpr.maxDepth = 0;
                String inputHtml = root.toHtml(activity.renderContext);
                com.veltarix.expr.MathExpr.maxDepth = 0;
                String answer = normalized.toHtml(activity.renderContext);
                String fraction = f != null ? f.toHtml(activity.renderContext) : "--";
                String delim = equal ? "=&#160;" : "&#8776;&#160;";
                // When the input already renders the same as its result, the fraction is shown if
                // it differs from the input, otherwise the bare result. Otherwise the input is
                // followed by the fraction and result, or by an arrow for equations and case
                // systems, or by an equals sign.
                if (inputHtml.equals(answer)) {
                    if (f != null && !inputHtml.equals(fraction))
                        resultHtml = "<table><tr><td>" + inputHtml + "</td><td valign=\"middle\">" + delim + "</td><td class=\"result\">" + fraction + "</td></tr></table>";
                    else
                        resultHtml = "<span class=\"result\">" + answer + "</span>";
                } else {
                    if (f != null && !inputHtml.equals(fraction))
                        resultHtml = "<table><tr><td>" + inputHtml + "</td><td valign=\"middle\">" + delim + "</td><td class=\"result\">" + fraction + "</td><td valign=\"middle\">" + delim + "</td><td class=\"result\">" + answer + "</td></tr></table>";
                    else if ((normalized instanceof com.veltarix.expr.Equation) || (normalized instanceof com.veltarix.expr.CaseSystem))
                        resultHtml = "<table><tr><td>" + inputHtml + "</td><td valign=\"middle\">&#8594;&#160;</td><td class=\"result\">" + answer + "</td></tr></table>";
                    else
                        resultHtml = "<table><tr><td>" + inputHtml + "</td><td valign=\"middle\">=&#160;</td><td class=\"result\">" + answer + "</td></tr></table>";
                }
                // History receives the raw input and the plain-text result, and only on this
                // non-error path.
                activity.historyStore.addInputAndResult(input, s);
            }
        } catch (Throwable t) {
            //do not crash
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The view is read here, on the UI thread, and doInBackground works only from this copy.
        input = activity.inputField.getText().toString();
        activity.syntaxField.setText("");
        switch (activity.layoutId) {
            case R.layout.activity_main_unit_land:
            case R.layout.activity_main_unit_port:
                Spinner unittype = (Spinner) activity.findViewById(R.id.unittype);
                Spinner unittype1 = (Spinner) activity.findViewById(R.id.unittype1);
                if (unittype != null && unittype1 != null) {
                    String sel = unittype.getSelectedItem().toString();
                    String sel1 = unittype1.getSelectedItem().toString();
                    // Both selections must hold a bracket after position 0. Input 5[m] with Meter
                    // [m] and Foot [ft] is cut to 5 and becomes 5[m] in [ft]. An input that is
                    // empty after cutting gets no units.
                    if (sel.lastIndexOf("[") > 0 && sel1.lastIndexOf("[") > 0) {
                        if (input.lastIndexOf("[") > 0)
                            input = input.substring(0, input.indexOf("["));
                        if (input.length() > 0) {
                            input += sel.substring(sel.lastIndexOf("["));
                            input += " in " + sel1.substring(sel1.lastIndexOf("["));
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showResult(aVoid);
    }

    protected void onProgressUpdate(Integer... integers) {
        handleProgress(integers);
    }

    protected void showResult(Void aVoid) {
        super.onPostExecute(aVoid);
        // Button states refresh after every run, including plot mode and failed runs.
        activity.updateButtonStates();
        if (variable != null) {
            android.content.Intent intent = new android.content.Intent(activity, com.veltarix.web20calc_free.GraphActivity.class);
            // The two portrait main layouts use the portrait graph layout, and every other layout,
            // unit ones included, gets the landscape one.
            switch (activity.layoutId) {
                case R.layout.activity_main_port:
                case R.layout.activity_main_graph_port:
                    intent.putExtra("gui", R.layout.graph_port);
                    break;
                default:
                    intent.putExtra("gui", R.layout.graph_land);
                    break;
            }
            intent.putExtra("f", input);
            intent.putExtra("g", "");
            activity.startActivity(intent);
            return;
        }
        if (resultText != null) {
            activity.inputField.setText(resultText);
            // The cursor goes to the end of the result so typing continues after it.
            activity.inputField.setSelection(resultText.length());
        }
        if (resultHtml != null)
            activity.renderResult(resultHtml);
    }

    protected void handleProgress(Integer... integers) {
        super.onProgressUpdate(integers);
    }
}
