/*
 * Expression type whose constructor only calls the MathExpr constructor.
 */
package com.veltarix.expr;

public class Placeholder extends MathExpr {
    public Placeholder(String l) {
        super();
    }
}
