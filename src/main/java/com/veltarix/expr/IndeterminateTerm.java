package com.veltarix.expr;

/**
 * Error whose label comes from ctx.localize, passed with fl_num to ErrorExpr.
 */
class IndeterminateTerm extends ErrorExpr {
    public IndeterminateTerm(RenderContext ctx, MathExpr fl_num) {
        super(ctx.localize("indeterminante", "Unbestimmt"), fl_num);
    }
}
