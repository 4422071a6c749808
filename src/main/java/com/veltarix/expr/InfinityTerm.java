/*
 * Renders infinity as LaTeX, HTML or plain text, each with a leading minus when negative is set;
 * LaTeX wraps that minus through wrapOperator.
 */
package com.veltarix.expr;

public class InfinityTerm extends MathExpr {
    @Override
    public String toLatex(RenderContext ctx) {
        return (this.negative ? wrapOperator("-") : "") + "\\infty";
    }

    @Override
    public String toHtml(RenderContext ctx) {
        return (this.negative ? "-" : "") + "&#8734;";
    }

    @Override
    public String toText(RenderContext ctx) {
        return (this.negative ? "-" : "") + "infinity";
    }
}
