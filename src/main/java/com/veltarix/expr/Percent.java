/*
 * Stores a percentage as its input passed through divide by 100.0 in the inherited Numeral fields.
 * Rendering multiplies back by 100 and appends a percent sign.
 */
package com.veltarix.expr;

public class Percent extends Numeral {
    public Percent(String number) {
        super(divide(null, number, "100.0"));
    }

    @Override
    public MathExpr simplify() {
        Percent result = new Percent("0");
        result.digits = this.digits;
        result.negative = this.negative;
        result.depth = this.depth;
        result.source = this.source;
        return result;
    }

    @Override
    public String toLatex(RenderContext ctx) {
        return new Numeral(multiplyChecked(ctx, this.source, "100")).toLatex(ctx) + "\\%";
    }

    @Override
    public MathExpr normalize(RenderContext ctx) {
        return ctx.checkLoop(this) ? new LoopError() : simplify();
    }

    @Override
    public String toText(RenderContext ctx) {
        // Rounds the scaled value to six decimals, e.g. 12.3456789 becomes 12.345679 before the %
        // is appended.
        return new Numeral(Double.toString(Math.round(Double.parseDouble(multiplyChecked(ctx, signedText(), "100.0")) * 1000000.0d) / 1000000.0d)).toText(ctx) + "%";
    }
}
