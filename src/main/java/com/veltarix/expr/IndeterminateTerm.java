package com.veltarix.expr;

/**
 * Error whose label comes from ctx.localize, passed with source to ErrorExpr.
 */
class IndeterminateTerm extends ErrorExpr {
    public IndeterminateTerm(RenderContext ctx, MathExpr source) {
        super(ctx.localize("indeterminante", "Unbestimmt"), source);
    }
}
