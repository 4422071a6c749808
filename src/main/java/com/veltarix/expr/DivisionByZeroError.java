/*
 * Error expression carrying a localised division-by-zero message and the offending expression.
 */
package com.veltarix.expr;

class DivisionByZeroError extends ErrorExpr {
  public DivisionByZeroError(RenderContext ctx, MathExpr expr) {
    super(ctx.localize("Division by zero", "Division durch 0"), expr);
  }
}
