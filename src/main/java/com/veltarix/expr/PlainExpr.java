/*
 * Adds no members of its own, so all of its behaviour comes from MathExpr.
 */
package com.veltarix.expr;

public class PlainExpr extends MathExpr {
}
