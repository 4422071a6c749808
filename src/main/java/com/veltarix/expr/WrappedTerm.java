/*
 * An expression type built from an expression and a list; overrides nothing.
 */
package com.veltarix.expr;

import java.util.ArrayList;

public class WrappedTerm extends MathExpr {
    public WrappedTerm(MathExpr obj, ArrayList textes) {
    }
}
